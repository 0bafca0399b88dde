/*
 * Tests the hy-googleSignIn module's login and logout and its token handling under Robolectric.
 * login() calls method 0 and then polls Host until the single asynchronous answer arrives. Each
 * answer is converted to a map so that whole results can be compared at once. The google.account
 * system property and a null UTSAndroid.activity steer the failure cases. Hybrid.handleSignIn and
 * Hybrid.getUserFromToken are also called directly with hand-built credentials and tokens.
 */
package uts.sdk.modules.hyGoogleSignIn

import android.os.Bundle
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest {
    private val host = Host()
    private val answers = ArrayList<Map<String, Any?>>()
    /**
     * Each answer's first argument is turned into a plain map for equality checks.
     */
    private val callback = UTSCallback { answers += (it[0] as UTSJSONObject).toMap() }

    private fun login(): Map<String, Any?> {
        host.call("hy-googleSignIn", 0, UTSJSONObject(mapOf("clientId" to "web-client", "nonce" to "n-1")), callback)
        // Waits at most 200 rounds of 20 ms and stops once an answer has arrived; single() then
        // fails on no answer or on several.
        repeat(200) { if (answers.isEmpty()) host.waitFor(20) }
        return answers.single()
    }

    @Test
    fun loginAnswersWithTheAccountsFieldsFromItsIdToken() {
        val user = login()
        assertEquals(0, user["code"])
        assertEquals(listOf("108745203417592635184", "Mia Chen", "mia.chen@example.com", "https://example.com/avatars/mia.png"),
            listOf(user["openId"], user["nickname"], user["email"], user["headimgurl"]))
        // The returned idToken has three dot-separated parts.
        assertEquals(3, (user["idToken"] as String).split(".").size)
    }

    @Test
    fun loginWithNoAccountOnTheDeviceAnswersTheServicesError() {
        // Points the account lookup at a file that does not exist, and is cleared in finally so
        // other tests are unaffected.
        System.setProperty("google.account", "no-such-account.properties")
        try {
            assertEquals(mapOf("code" to -1, "msg" to "No credentials available"), login())
        } finally {
            System.clearProperty("google.account")
        }
    }

    @Test
    fun loginWithoutAnActivityAnswersMinusOneAtOnce() {
        // Without an activity the answer comes inside the call, so no polling is needed.
        UTSAndroid.activity = null
        host.call("hy-googleSignIn", 0, UTSJSONObject(mapOf("clientId" to "web-client")), callback)
        assertEquals(listOf(mapOf("code" to -1, "msg" to "application or activity status error")), answers)
    }

    @Test
    fun logoutReportsThatTheSignInIsCleared() {
        host.call("hy-googleSignIn", 1, callback)
        repeat(200) { if (answers.isEmpty()) host.waitFor(20) }
        assertEquals(listOf(mapOf("code" to 0, "msg" to "logout success")), answers)
    }

    @Test
    fun handleSignInRejectsMalformedTokensAndOtherCredentialTypes() {
        val unrecognized = mapOf("code" to -1, "msg" to "Received an unrecognized custom credential type")
        // A custom credential of another type and a password credential both get the same
        // unrecognized-type answer.
        assertEquals(unrecognized, Hybrid.handleSignIn(GetCredentialResponse(CustomCredential("com.example.OTHER", Bundle())))!!.toMap())
        assertEquals(unrecognized, Hybrid.handleSignIn(GetCredentialResponse(PasswordCredential("mia", "secret")))!!.toMap())
        // The Google id token type with an empty Bundle is reported as an invalid response.
        assertEquals(mapOf("code" to -1, "msg" to "Received an invalid google id token response"),
            Hybrid.handleSignIn(GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle())))!!.toMap())
        // A token with only two parts, a payload that is not Base64 and a payload that yields no
        // user all give null.
        assertNull(Hybrid.getUserFromToken("header.payload"))
        assertNull(Hybrid.getUserFromToken("e30.%%%.sig"))
        assertNull(Hybrid.getUserFromToken("e30.bm90IGpzb24.sig"))
    }
}
