package uts.sdk.modules.tinrecHtmlPreview;

public final class R {
	private R() {}
}
