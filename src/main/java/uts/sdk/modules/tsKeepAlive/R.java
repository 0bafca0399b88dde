package uts.sdk.modules.tsKeepAlive;

public final class R {
    public static final class drawable {
        public static int icon = 2131165362;

        private drawable() {}
    }
    private R() {}
}
