package uts.sdk.modules.hyGoogleSignIn

import io.dcloud.uts.UTSObject

/**
 * clientId is the server's client id that the ID token is issued for; nonce guards against replay.
 */
open class LoginOptions (
    open var nonce: String? = null,
    open var clientId: String? = null
) : UTSObject()
