package uts.sdk.modules.tsAppToast;

public final class R {
	private R() {}
}
