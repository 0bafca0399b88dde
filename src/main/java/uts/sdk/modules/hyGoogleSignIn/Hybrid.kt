/*
 * Signs a user in and out with Google through the Android Credential Manager on a background
 * coroutine. Each outcome is reported as a UTSJSONObject with a numeric code and, on failure, a
 * msg. login fetches a credential and passes it to handleSignIn, which checks the credential type
 * and hands the ID token to getUserFromToken to read profile claims from the token payload.
 */
package uts.sdk.modules.hyGoogleSignIn

import android.util.Base64

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.split

import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object Hybrid {

    /**
     * Shared by login and logout; because it uses Dispatchers.IO, the callbacks run on a
     * background thread, not the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    fun login(credentialManager: CredentialManager, request: GetCredentialRequest, callback:(result: UTSJSONObject) -> Unit) {
        coroutineScope.launch {
            try {
                // getCredential is a suspending call, so it has to run inside the coroutine, and
                // it needs the current uni activity as its context.
                val userInfo = handleSignIn(credentialManager.getCredential(UTSAndroid.getUniActivity()!!, request))
                if (userInfo == null) {
                    val result = UTSJSONObject()
                    result.set("code", -1)
                    result.set("msg", "fetch userInfo failed")
                    callback(result)
                } else {
                    // handleSignIn puts a msg on every failure object it builds, while a profile
                    // from getUserFromToken has no msg, so only a parsed profile gets code 0; for
                    // example, an unrecognized credential keeps code -1.
                    if (userInfo["msg"] == null) {
                        userInfo["code"] = 0
                    }
                    callback(userInfo)
                }
            } catch (error: Exception) {
                // An exception from getting or handling the credential, or from the callback
                // itself, ends here as code -1 with the exception message or a default.
                val result = UTSJSONObject()
                result["code"] = -1
                result["msg"] = error.message ?: "login failed"
                callback(result)
            }
        }
    }

    fun logout(credentialManager: CredentialManager, callback:(result: UTSJSONObject) -> Unit) {
        val request = ClearCredentialStateRequest()
        coroutineScope.launch {
            val result = UTSJSONObject()
            try {
                // clearCredentialState also suspends; unlike login, a successful logout reports a
                // msg along with code 0.
                credentialManager.clearCredentialState(request)
                result["code"] = 0
                result["msg"] = "logout success"
                callback(result)
            } catch (error:Exception) {
                result["code"] = -1
                result["msg"] = error.message ?: "logout failed"
                callback(result)
            }
        }
    }

    /**
     * Returns either a profile or a failure object with code -1; it returns null only when
     * getUserFromToken cannot decode the token.
     */
    fun handleSignIn(result: GetCredentialResponse): UTSJSONObject? {
        // Handle the successfully returned credential.
        val credential = result.credential
        when (credential) {
            // GoogleIdToken credential
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // Extract the ID token and read the user info from it.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        return getUserFromToken(googleIdTokenCredential.idToken)
                    } catch (e: GoogleIdTokenParsingException) {
                        val result = UTSJSONObject()
                        result["code"] = -1
                        result["msg"] = "Received an invalid google id token response"
                        return result
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    val result = UTSJSONObject()
                    result["code"] = -1
                    result["msg"] = "Received an unrecognized custom credential type"
                    return result
                }
            }
            else -> {
                // Catch any unrecognized credential type here.
                val result = UTSJSONObject()
                result["code"] = -1
                result["msg"] = "Received an unrecognized custom credential type"
                return result
            }
        }
    }

    fun getUserFromToken(idToken: String):UTSJSONObject? {
        // A JWT has the form header.payload.signature, so only a three-part token is decoded; for
        // example, "a.b" splits into 2 parts and yields null, which login reports as fetch
        // userInfo failed.
        val idTokenParts = idToken.split(".")
        if (idTokenParts.size == 3) {
            try {
                // The JWT payload is base64url encoded
                val jwtPayload = JSONObject(String(Base64.decode(idTokenParts[1], Base64.URL_SAFE), Charsets.UTF_8))
                val userInfo = UTSJSONObject()
                userInfo["idToken"] = idToken
                // optString returns an empty string for a missing claim, so every profile field is
                // set even when the token lacks that claim.
                userInfo["openId"] = jwtPayload.optString("sub")
                userInfo["nickname"] = jwtPayload.optString("name")
                userInfo["email"] = jwtPayload.optString("email")
                userInfo["headimgurl"] = jwtPayload.optString("picture")
                return userInfo
            } catch (e:Exception) {
                return null
            }
        }
        return null
    }

}
