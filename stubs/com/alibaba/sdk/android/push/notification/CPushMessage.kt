// Stand-in for the Aliyun push SDK's CPushMessage: a pass-through message as the push channel
// delivers it (see PushChannel.kt).
package com.alibaba.sdk.android.push.notification

class CPushMessage(val messageId: String?, val title: String?, val content: String?)
