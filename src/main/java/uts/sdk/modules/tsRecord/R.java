package uts.sdk.modules.tsRecord;

public final class R {
	private R() {}
}
