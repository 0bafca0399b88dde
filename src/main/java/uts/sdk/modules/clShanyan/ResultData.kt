/*
 * Carries result strings such as number and token, and each field is nullable and starts as null.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class ResultData (
  open var number: String? = null,
  open var telecom: String? = null,
  open var protocolName: String? = null,
  open var protocolUrl: String? = null,
  open var token: String? = null
): UTSObject() {}
