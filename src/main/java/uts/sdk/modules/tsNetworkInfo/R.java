package uts.sdk.modules.tsNetworkInfo;

public final class R {
	private R() {}
}
