package uts.sdk.modules.tsVibrate;

public final class R {
	private R() {}
}
