package uts.sdk.modules.hyGoogleSignIn;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int default_web_client_id = 2131820663;
    }
}
