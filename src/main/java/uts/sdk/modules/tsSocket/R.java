package uts.sdk.modules.tsSocket;

public final class R {
	private R() {}
}
