package uts.sdk.modules.tsRecorder;

public final class R {
	private R() {}
}
