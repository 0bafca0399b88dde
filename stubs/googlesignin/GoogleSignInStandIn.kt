// Stands in for Google's sign-in service, the credential provider that androidx.credentials reaches
// through the manifest (Play services on a device). It signs in the one local account that
// account.properties beside this file names (or the file that -Dgoogle.account gives): the answer is a
// Google ID token credential whose token, unsigned, carries that account's fields and the request's
// client id and nonce. With no account set it answers, as the service does, that the user has no
// credential. Clearing the credential state forgets the sign-in.
package googlesignin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.IBinder
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.io.File
import java.util.Properties
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = account()
        executor.execute {
            if (option == null || account == null) {
                callback.onError(NoCredentialException("No credentials available"))
            } else {
                signedIn = account.getProperty("sub")
                callback.onResult(GetCredentialResponse(credential(account, option)))
            }
        }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        signedIn = null
        executor.execute { callback.onResult(null) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialProviderConfigurationException("Google sign-in creates no credentials")) }
    }

    /** The account on this device, or null when none is set. */
    private fun account(): Properties? {
        val file = File(System.getProperty("google.account") ?: "stubs/googlesignin/account.properties")
        if (!file.isFile) return null
        val account = Properties().apply { file.reader().use { load(it) } }
        return if (account.getProperty("sub").isNullOrEmpty()) null else account
    }

    private fun credential(account: Properties, option: GetGoogleIdOption): GoogleIdTokenCredential {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("aud", option.serverClientId).put("sub", account.getProperty("sub"))
            .put("email", account.getProperty("email", "")).put("name", account.getProperty("name", ""))
            .put("picture", account.getProperty("picture", "")).put("iat", now).put("exp", now + 3600)
        option.nonce?.let { claims.put("nonce", it) }
        val token = listOf(JSONObject().put("alg", "none").put("typ", "JWT"), claims)
            .joinToString(".", postfix = ".") { base64Url(it.toString()) }
        return GoogleIdTokenCredential.Builder().setId(account.getProperty("email", ""))
            .setIdToken(token)
            .setDisplayName(account.getProperty("name"))
            .setProfilePictureUri(account.getProperty("picture")?.let { Uri.parse(it) })
            .build()
    }

    private fun base64Url(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    companion object {
        /** The account signed in, until the credential state is cleared. */
        @Volatile
        var signedIn: String? = null
    }
}

/** The manifest entry whose meta-data names the provider to androidx.credentials; it is never started. */
class CredentialProviderHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
