package uts.sdk.modules.tinrecFileExport;

public final class R {
	private R() {}
}
