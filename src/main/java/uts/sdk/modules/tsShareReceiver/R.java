package uts.sdk.modules.tsShareReceiver;

public final class R {
	private R() {}
}
