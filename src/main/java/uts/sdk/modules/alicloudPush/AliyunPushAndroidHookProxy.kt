package uts.sdk.modules.alicloudPush

import android.app.Application
import io.dcloud.uniplugin.AliyunPushNative

/**
 * The host calls onCreate when the application starts, before any page runs: the push SDK is set up
 * early from the keys in the manifest's meta-data, when the app gives them.
 */
open class AliyunPushAndroidHookProxy {
    open fun onCreate(application: Application) {
        AliyunPushNative.initFromApplication(application)
    }
}
