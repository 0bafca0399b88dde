// Stand-in for the one-key login SDK's listener interfaces: each answers with a code and a JSON text.
package com.chuanglan.shanyan_sdk.listener

import android.content.Context
import android.view.View

fun interface InitListener { fun getInitStatus(code: Int, result: String) }

fun interface GetPhoneInfoListener { fun getPhoneInfoStatus(code: Int, result: String) }

fun interface OpenLoginAuthListener { fun getOpenLoginAuthStatus(code: Int, result: String) }

fun interface OneKeyLoginListener { fun getOneKeyLoginStatus(code: Int, result: String) }

fun interface AuthenticationExecuteListener { fun authenticationRespond(code: Int, result: String) }

/** Events of the auth page: type 3 is a tap on the login button, code 1 with the privacy box checked, 0 without. */
fun interface ActionListener { fun actionResult(type: Int, code: Int, message: String) }

fun interface ShanYanCustomInterface { fun onClick(context: Context, view: View) }
