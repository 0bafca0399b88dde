package uts.sdk.modules.tsVideoProcess;

public final class R {
	private R() {}
}
