/*
 * Tests the cl-shanyan module's one-key login flow against OneKeyLoginManager under Robolectric. A
 * module instance is made with method 0 and passed as the receiver to each later host.call. Init
 * (8) and pre-fetch (9) must run before the auth page (10) is opened. Responses are collected per
 * callback name. The auth page's views are then found by their text and clicked. The phone number
 * comes from the shanyan.number system property, and the manager is a singleton, so setUp and
 * tearDown reset both around each test.
 */
package uts.sdk.modules.clShanyan

import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.Host

@RunWith(RobolectricTestRunner::class)
class ShanYanSDKModuleTest {
    private val host = Host()
    /**
     * Method 0 returns the module instance that every later call passes as its receiver.
     */
    private val module = host.call("cl-shanyan", 0)
    /**
     * Every response each named callback received, in order; last() throws if that callback never
     * fired.
     */
    private val results = HashMap<String, MutableList<CLResultResponse>>()

    private fun callback(name: String) = UTSCallback(name) { results.getOrPut(name) { ArrayList() } += it[0] as CLResultResponse }

    private fun last(name: String) = results[name]!!.last()

    /**
     * Runs the looper, lets Host start any activities that were requested, and runs the looper
     * again so that work posted by a newly started page also finishes.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        host.startStarted()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() {
        // The masked number asserted below keeps this number's first three and last four digits:
        // 138****8000.
        System.setProperty("shanyan.number", "13800138000")
    }

    @After
    fun tearDown() {
        System.clearProperty("shanyan.number")
        // The singleton keeps its auth activity across tests, so it is closed here.
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }

    /**
     * Each step is idled so that its callback has fired before the next step runs.
     */
    private fun initAndPreFetch() {
        host.call("cl-shanyan", 8, module, "app-42", callback("init"))
        idle()
        host.call("cl-shanyan", 9, module, callback("phone"))
        idle()
    }

    /**
     * Method 10 takes the parsed config, then the open callback, then the login callback.
     */
    private fun openAuthPage(config: String) {
        host.call("cl-shanyan", 10, module, JSON.parse(config) as UTSJSONObject, callback("open"), callback("login"))
        idle()
    }

    /**
     * Throws when no auth page is open.
     */
    private val page get() = OneKeyLoginManager.getInstance().getAuthActivity()!!

    /**
     * Walks depth-first from the decor view and collects the text of every TextView; buttons are
     * included because Button extends TextView.
     */
    private fun pageTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: android.view.View) {
            if (view is TextView) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(page.window.decorView)
        return texts
    }

    @Test
    fun initAndPreFetchAnswerWithTheAppIdAndTheMaskedNumber() {
        initAndPreFetch()
        assertEquals(1000, last("init").code)
        assertEquals("appId=app-42", last("init").innerDesc)
        assertEquals(1000, last("phone").code)
        assertEquals("138****8000", last("phone").data!!.number)
        assertEquals("中国移动认证服务条款", last("phone").data!!.protocolName)

        System.clearProperty("shanyan.number")
        host.call("cl-shanyan", 9, module, callback("phone"))
        idle()
        // Without the property, pre-fetch answers code 1023.
        assertEquals(1023, last("phone").code)
    }

    @Test
    fun oneKeyLoginThroughTheConfiguredAuthPage() {
        initAndPreFetch()
        val events = ArrayList<Number>()
        // Method 1 registers a callback that receives the widgetId of a clicked custom widget.
        host.call("cl-shanyan", 1, module, UTSCallback("event") { events += it[0] as Number })
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{"loginButtonConfig":{"logBtnText":"Sign in"},
            "privacyConfig":{"privacyState":false,"toastText":"Tick the box","privacyText":{"privacyTextHead":"I agree to ","privacyTextEnd":"."},
            "morePrivacy":[{"name":"Terms","url":"https://example.org/terms","content":" and "},{"name":"No url"}]}},
            "widgetsConfig":[{"type":"TextView","widgetId":7,"textContent":"Other login"},{"type":"Button","textContent":"Help"}]}}}""")
        assertEquals(1000, last("open").code)
        val texts = pageTexts()
        assertTrue(texts.containsAll(listOf("138****8000", "Sign in", "Other login", "Help")))
        // The privacy line joins the head, the default operator terms in 《》, the first morePrivacy
        // item's content and name, and the end.
        assertTrue(texts.contains("I agree to 《中国移动认证服务条款》 and 《Terms》."))

        val widgets = page.window.decorView.findViewsWithText("Other login") + page.window.decorView.findViewsWithText("Help")
        widgets.forEach { it.performClick() }
        // Only the widget that has a widgetId (7) reports a click; the Button with no id adds
        // nothing.
        assertEquals(listOf<Number>(7), events)

        val login = page.window.decorView.findViewsWithText("Sign in").single() as Button
        login.performClick()
        idle()
        // While the privacy box is unticked, a click shows toastText and the login callback stays
        // silent.
        assertEquals("Tick the box", ShadowToast.getTextOfLatestToast())
        assertNull(results["login"])

        OneKeyLoginManager.getInstance().setCheckBoxValue(true)
        login.performClick()
        idle()
        assertEquals(1000, last("login").code)
        assertEquals("获取token成功", last("login").message)
        // A successful login returns a 32-character token and closes the page.
        assertEquals(32, last("login").data!!.token!!.length)
        assertNull(OneKeyLoginManager.getInstance().getAuthActivity())
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches by case-insensitive substring, so the result is narrowed to
     * exact text.
     */
    private fun android.view.View.findViewsWithText(text: String): List<android.view.View> =
        ArrayList<android.view.View>().also { findViewsWithText(it, text, android.view.View.FIND_VIEWS_WITH_TEXT) }
            .filter { (it as TextView).text.toString() == text }

    @Test
    fun closingTheAuthPageCancelsTheLogin() {
        initAndPreFetch()
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{}}}}""")
        // Pressing back on the page answers the login callback with 1011.
        page.onBackPressed()
        idle()
        assertEquals(1011, last("login").code)
    }

    @Test
    fun agreementDialogConfirmsTheBoxAndLogsInOrIsCancelled() {
        initAndPreFetch()
        // operatorTitle is empty, so the dialog's policy line names only Service and Privacy.
        val agreement = """"agreementConfirm":{"title":"Agreement","message":"Please read","rejectText":"No","acceptText":"Agree",
            "policyIntro":"Read ","policyJoin":" and ","serviceTitle":"Service","serviceUrl":"https://example.org/s",
            "privacyTitle":"Privacy","privacyUrl":"https://example.org/p","operatorTitle":"","operatorUrl":""}"""
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{"loginButtonConfig":{"logBtnText":"Go"}}}},$agreement}""")
        val login = page.window.decorView.findViewsWithText("Go").single()

        login.performClick()
        idle()
        // Rejecting closes the dialog without a login result, and the next click opens a new
        // dialog.
        val rejected = ShadowDialog.getLatestDialog()
        assertTrue(rejected.isShowing)
        rejected.window!!.decorView.findViewsWithText("No").single().performClick()
        idle()
        assertFalse(rejected.isShowing)
        assertNull(results["login"])

        login.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog !== rejected && dialog.isShowing)
        // policyIntro, serviceTitle, policyJoin and privacyTitle joined in order.
        assertEquals(1, dialog.window!!.decorView.findViewsWithText("Read Service and Privacy").size)
        dialog.window!!.decorView.findViewsWithText("Agree").single().performClick()
        idle()
        assertEquals(1000, last("login").code)
    }

    @Test
    fun debugTimeoutCacheAndToastCalls() {
        initAndPreFetch()
        host.call("cl-shanyan", 2, module, true)
        // A timeout of 2.9 is stored as 2.
        host.call("cl-shanyan", 4, module, 2.9)
        assertTrue(OneKeyLoginManager.getInstance().debug)
        assertEquals(2, OneKeyLoginManager.getInstance().preLoginTimeout)
        host.call("cl-shanyan", 7, module, "Hello")
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())

        // After method 6, opening the page answers 1023 and no page is shown.
        host.call("cl-shanyan", 6, module)
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{}}}}""")
        assertEquals(1023, last("open").code)
        assertNull(OneKeyLoginManager.getInstance().getAuthActivity())
    }

    @Test
    fun configRulesForColoursSizesAndLayoutItems() {
        initAndPreFetch()
        // An unparsable colour fails the open with -1 and a message starting with 拉起授权页异常.
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{"numberConfig":{"numberColor":"#zz"}}}}}""")
        assertEquals(-1, last("open").code)
        assertTrue(last("open").message.startsWith("拉起授权页异常"))

        // The horizontal, iOS and harmony sections are accepted alongside the vertical one.
        openAuthPage("""{"androidConfig":{"verticalConfig":{"baseUIConfig":{}},"horizontalConfig":{"baseUIConfig":{}}},
            "iOSConfig":{"clCheckBoxSize":{"width":10,"height":12},"clOrientationLayOutPortrait":{"clLogonLayout":{"top":5}}},
            "harmonyConfig":{"numberMargin":{"top":4}}}""")
        assertEquals(1000, last("open").code)

        // A widgetsConfig that is a string instead of a list escapes the call as a
        // ClassCastException.
        assertThrows(ClassCastException::class.java) {
            host.call("cl-shanyan", 10, module, JSON.parse("""{"androidConfig":{"verticalConfig":{"widgetsConfig":"x"}}}"""), callback("o"), callback("l"))
            idle()
        }
    }

    @Test
    fun dispatcherRejectsWrongArgumentCountsAndUnknownIds() {
        // Too few arguments for method 8 raises a UTSError, and an unknown id raises one naming
        // the id and the module.
        assertThrows(UTSError::class.java) { host.call("cl-shanyan", 8, module, "id") }
        assertEquals("methodId 42 not found in module cl-shanyan", assertThrows(UTSError::class.java) { host.call("cl-shanyan", 42, module) }.message)
    }
}
