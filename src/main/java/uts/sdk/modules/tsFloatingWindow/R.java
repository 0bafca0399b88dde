package uts.sdk.modules.tsFloatingWindow;

public final class R {
	private R() {}
}
