package uts.sdk.modules.tinrecNativeRichText;

public final class R {
	private R() {}
}
