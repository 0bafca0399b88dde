package io.dcloud.uniplugin

import android.app.Application
import android.util.Log

import com.alibaba.sdk.android.push.VendorChannels

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString_number_nullable

/**
 * 厂商通道配置：把一个厂商通道及其参数（appId、appKey 等）交给推送 SDK 注册
 */
object VendorChannelConfig {
    private const val TAG = "VendorChannelConfig"

    /** The vendor channels that the push SDK can hand notifications to. */
    private val channelTypes = setOf("huawei", "honor", "xiaomi", "oppo", "vivo", "meizu", "fcm")

    fun initSingleVendorChannel(application: Application, channelType: String, options: UTSJSONObject?) {
        val type = channelType.lowercase()
        if (type !in channelTypes) {
            Log.w(TAG, "不支持的厂商通道: $channelType")
            return
        }
        val params = options?.toMap()?.mapValues { it.value.toString_number_nullable(10) } ?: emptyMap()
        VendorChannels.register(application, type, params)
    }
}
