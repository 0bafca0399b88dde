package uts.sdk.modules.tsRunOnMainThread;

public final class R {
	private R() {}
}
