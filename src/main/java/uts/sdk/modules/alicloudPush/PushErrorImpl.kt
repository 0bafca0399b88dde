package uts.sdk.modules.alicloudPush

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSJSONObject

/**
 * A push error under the "aliyun-push" subject; without a message, the code's own from
 * AliyunPushErrors.
 */
open class PushErrorImpl(errCode: Number, errMsg: String?, data: UTSJSONObject) :
    UniError(UniErrorSubject, errCode, errMsg ?: AliyunPushErrors[errCode] ?: "") {
    init {
        this.data = data
    }
}
