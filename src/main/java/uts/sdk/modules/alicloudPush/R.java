package uts.sdk.modules.alicloudPush;

public final class R {
    private R() {
    }
}
