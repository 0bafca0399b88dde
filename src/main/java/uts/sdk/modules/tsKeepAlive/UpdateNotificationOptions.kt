/*
 * Options for updating a keep-alive notification: optional title and content, plus success, fail
 * and complete callbacks, all null by default.
 */
package uts.sdk.modules.tsKeepAlive

import io.dcloud.uts.UTSObject

open class UpdateNotificationOptions (
  var title: String? = null,
  /** 通知内容 */
  var content: String? = null,
  /** 成功回调 */
  var success: ((res: KeepAliveResult) -> Unit)? = null,
  /** 失败回调 */
  var fail: ((err: KeepAliveFail) -> Unit)? = null,
  /** 完成回调 */
  var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
