package uts.sdk.modules.tsUtils;

public final class R {
	private R() {}
}
