// Stand-in for the Aliyun push SDK's AndroidPopupActivity: the activity that a vendor channel's
// notification opens when tapped (see PushChannel.kt), with the push in the extras title, content
// and extraMap (a JSON object of strings).
package com.alibaba.sdk.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

abstract class AndroidPopupActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extraMap = intent.getStringExtra(MessageReceiver.EXTRA_MAP) ?: return onNotPushData(intent)
        val map = PushChannel.parseMap(extraMap) ?: return onParseFailed(intent)
        onSysNoticeOpened(
            intent.getStringExtra(MessageReceiver.EXTRA_TITLE) ?: "",
            intent.getStringExtra(MessageReceiver.EXTRA_CONTENT) ?: "",
            map
        )
    }

    abstract fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>)

    /** Opened without a push in its intent. */
    open fun onNotPushData(intent: Intent) {}

    /** Opened with a push that can't be read. */
    open fun onParseFailed(intent: Intent) {}
}
