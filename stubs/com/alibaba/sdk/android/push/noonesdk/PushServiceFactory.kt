// Stand-in for the Aliyun push SDK's PushServiceFactory and PushInitConfig: sets up the local
// replacement of the cloud push service (see CloudPushService.kt) and hands it out.
package com.alibaba.sdk.android.push.noonesdk

import android.app.Application
import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService

class PushInitConfig private constructor(val application: Application, val appKey: String, val appSecret: String) {
    class Builder {
        private var application: Application? = null
        private var appKey = ""
        private var appSecret = ""

        fun application(application: Application) = apply { this.application = application }
        fun appKey(appKey: String) = apply { this.appKey = appKey }
        fun appSecret(appSecret: String) = apply { this.appSecret = appSecret }
        fun build() = PushInitConfig(application ?: error("application is required"), appKey, appSecret)
    }
}

object PushServiceFactory {
    private var service: CloudPushService? = null

    /** Set up with the keys in the manifest's meta-data. */
    fun init(context: Context) {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA).metaData
        service = CloudPushService(context.applicationContext, metaData?.get("com.alibaba.app.appkey")?.toString() ?: "")
    }

    fun init(config: PushInitConfig) {
        service = CloudPushService(config.application, config.appKey)
    }

    /** Null until init is called. */
    fun getCloudPushService(): CloudPushService? = service
}
