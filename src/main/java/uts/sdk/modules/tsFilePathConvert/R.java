package uts.sdk.modules.tsFilePathConvert;

public final class R {
	private R() {}
}
