package uts.sdk.modules.hyGoogleSignIn

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest

import com.google.android.libraries.identity.googleid.GetGoogleIdOption

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject

fun login(params: LoginOptions, callback: (result: UTSJSONObject) -> Unit) {
    // The activity must exist and not be finishing. Otherwise the callback is called synchronously
    // with code -1.
    if (UTSAndroid.getUniActivity() != null && !UTSAndroid.getUniActivity()!!.isFinishing) {
        val credentialManager = CredentialManager.create(UTSAndroid.getUniActivity()!!)
        // A null clientId throws here to the caller instead of reaching the callback.
        val googleIdOption = GetGoogleIdOption.Builder() // Your server's client ID, not your Android client ID.
            .setServerClientId(params.clientId!!)
            // Show all accounts, not only ones previously used to sign in.
            .setFilterByAuthorizedAccounts(false)
            // Automatically sign in when exactly one credential is retrieved.
            .setAutoSelectEnabled(true)
            // 防止重放攻击
            .setNonce(params.nonce ?: "")
            .build()

        // Create the Credential Manager request
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        Hybrid.login(credentialManager, request) { result ->
            callback(result)
        }
    } else {
        val result = UTSJSONObject()
        result["code"] = -1
        result["msg"] = "application or activity status error"
        callback(result)
    }
}

fun logout(callback: (result: UTSJSONObject) -> Unit) {
    // Unlike login, a missing activity throws here rather than calling back.
    val credentialManager = CredentialManager.create(UTSAndroid.getUniActivity()!!)
    Hybrid.logout(credentialManager, callback)
}
