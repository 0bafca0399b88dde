package uts.sdk.modules.uniAnimationViewX;

public final class R {
	private R() {}
}
