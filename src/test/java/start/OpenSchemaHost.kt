package start

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.Shadows.shadowOf

/** The start's part for uts-openSchema: a browser installed on the phone, which opens http and https URLs. */
object OpenSchemaHost {
    val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")

    fun install(application: Application) {
        val packages = shadowOf(application.packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
