/*
 * Exercises the alicloud-push module end to end under Robolectric by calling its numbered methods
 * through Host and recording every callback. Each callback is wrapped by cb so that it appends its
 * name and first argument to calls, and the assertions read that list in order. Asynchronous work
 * only runs when idle advances the main looper. Registration needs idle(1000) before its result
 * appears, which is why start() waits that long. Pushes are injected with PushChannel, and the
 * resulting notifications, channels and started activities are checked on the shadowed
 * NotificationManager and the application.
 */
package uts.sdk.modules.alicloudPush

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.PushChannel
import io.dcloud.uniapp.UniError
import io.dcloud.uniplugin.AliyunPushNative
import io.dcloud.uniplugin.AliyunPushPopupActivity
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class AlicloudPushTest {
    /**
     * Collects the lines Host reports; the click test compares it against the exact "started
     * activity ..." lines.
     */
    private val out = ArrayList<String>()
    private val host = Host { out += it }
    private val app = host.application
    private val notifications = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Each callback firing appends its name paired with its first argument, in firing order, so
     * tests can check both order and count.
     */
    private val calls = ArrayList<Pair<String, Any?>>()

    /**
     * Keeps only the first argument, so a callback invoked with none is recorded with null.
     */
    private fun cb(name: String) = UTSCallback(name) { calls += name to it.firstOrNull() }
    /**
     * single() throws unless exactly one entry has this name, so every use also proves the
     * callback fired once and not twice.
     */
    private fun only(name: String) = calls.single { it.first == name }.second
    /**
     * Moves the main looper clock forward by ms and runs whatever falls due; the default of 0 runs
     * only work that is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The id is the module's numeric method id, and args are passed on positionally.
     */
    private fun push(id: Int, vararg args: Any?) = host.call("alicloud-push", id, *args)

    /**
     * Registers with no failure callback, waits out the 1000 ms registration, and removes the
     * newest "started" entry so that later only("started") checks see no leftover; it throws if
     * registration never answered.
     */
    private fun start(): String {
        push(2, "appKey", "appSecret", cb("started"))
        idle(1000)
        return (calls.removeAt(calls.indexOfLast { it.first == "started" }).second as PushInitResult).deviceId
    }

    /**
     * These callbacks are static fields on AliyunPushNative and outlive a test, so stale ones
     * would catch later pushes; the replay test also needs none registered at its start.
     */
    @Before
    fun noCallbacksFromEarlierTests() {
        AliyunPushNative.onMessageCallback = null
        AliyunPushNative.onNotificationCallback = null
        AliyunPushNative.onNotificationClickCallback = null
        AliyunPushNative.onNotificationRemoveCallback = null
        AliyunPushNative.msgBeforeCallback = null
    }

    @Test
    fun startRegistersTheDeviceWithAnIdThatStaysTheSame() {
        push(2, "appKey", "appSecret", cb("started"), cb("failed"))
        // Registration answers only after the looper advances, so nothing has been called yet.
        assertTrue(calls.isEmpty())
        idle(1000)
        val deviceId = (only("started") as PushInitResult).deviceId
        assertTrue(deviceId, Regex("[0-9a-f]{32}").matches(deviceId))
        assertEquals(deviceId, push(4))
        // A second start finds the device registered already and goes on with the same id.
        assertEquals(deviceId, start())
        // Method 5 copies the id to the clipboard and answers true, but answers false for an empty
        // string.
        assertEquals(true, push(5, deviceId))
        assertEquals(deviceId, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals(false, push(5, ""))
    }

    @Test
    fun accountAliasesAndTagsAreBoundAndListedBack() {
        start()
        push(6, "user-1", cb("bound"))
        push(8, "a1", cb("added"))
        push(8, "a2", cb("added"))
        push(9, "a1", cb("removed"))
        push(11, _uA("vip", "beta"), cb("tagged"))
        push(13, _uA("beta"), cb("untagged"))
        push(10, _uA("news"), 2, null, cb("tagged"))
        // A single idle lets every queued bind, alias and tag result run before anything is
        // listed.
        idle()
        push(25, cb("account"))
        push(24, cb("aliases"))
        push(27, cb("deviceTags"))
        push(26, 2, "a2", cb("accountTags"))
        idle()
        assertEquals("user-1", (only("account") as ListAccountResult).account)
        assertEquals(listOf("a2"), (only("aliases") as ListAliasResult).aliases)
        assertEquals(listOf("vip"), (only("deviceTags") as ListTagsResult).tags)
        val accountTags = only("accountTags") as ListTagsResult
        assertEquals(listOf("news"), accountTags.tags)
        assertEquals(2, accountTags.target)
        assertEquals("a2", accountTags.alias)

        // Method 7 unbinds, and its Response carries the account that was bound.
        push(7, cb("unbound"))
        idle()
        assertEquals("user-1", (only("unbound") as Response).data)
        // No idle follows, so this listing answers within the call and already sees no account.
        push(25, cb("afterUnbind"))
        assertNull((only("afterUnbind") as ListAccountResult).account)
    }

    @Test
    fun unbindingWhatWasNeverBoundAnEmptyAliasAndANonIntegerTargetFail() {
        start()
        // Each call is given a success and a failure callback, and only the failure ones may fire.
        push(9, "never", cb("ok"), cb("alias"))
        push(12, _uA("never"), 1, null, cb("ok"), cb("tag"))
        push(7, cb("ok"), cb("account"))
        push(8, "", cb("ok"), cb("emptyAlias"))
        push(10, _uA("t"), 1.0, null, cb("ok"), cb("doubleTarget"))
        idle()
        assertFalse(calls.any { it.first == "ok" })
        // Expected errCode and errMsg fragment per failure; a target of 1.0 instead of an Int is
        // reported as a ClassCastException under 50002.
        for ((name, code, text) in listOf(
            Triple("alias", 50003, "NOT_BOUND"), Triple("tag", 50002, "NOT_BOUND"), Triple("account", 50001, "NOT_BOUND"),
            Triple("emptyAlias", 50003, "INVALID_ALIAS"), Triple("doubleTarget", 50002, "ClassCastException")
        )) {
            val error = only(name) as UniError
            assertEquals(name, code, error.errCode)
            assertEquals("aliyun-push", error.errSubject)
            assertTrue(error.errMsg, error.errMsg.contains(text))
        }
    }

    @Test
    fun badgeNumberIsTheCountOnTheBadgeNotificationAndFailsWhileNotificationsAreOff() {
        // Badge calls answer synchronously: a count of 3 becomes the number on the one
        // notification, and syncing 0 through method 21 removes it.
        push(14, 3, cb("set"), cb("failed"))
        assertEquals(3, shadowOf(notifications).allNotifications.single().number)
        push(21, 0, cb("synced"), cb("failed"))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        shadowOf(notifications).setNotificationsEnabled(false)
        push(14, 5, cb("set"), cb("failed"))
        // The order shows that the only failure came from the call made after notifications were
        // disabled.
        assertEquals(listOf("set", "synced", "failed"), calls.map { it.first })
        // That failure is reported with errCode 10002.
        assertEquals(10002, (only("failed") as UniError).errCode)
    }

    @Test
    fun channelsAreCreatedCheckedAndTheirSettingsOpened() {
        // Positional channel arguments: importance 4 becomes IMPORTANCE_HIGH, "#FF0000" becomes
        // Color.RED and _uA(0, 200) becomes the long vibration pattern [0, 200].
        push(15, "news", "News", "Breaking", 4, null, true, "#FF0000", true, null, null, null, null, true, _uA(0, 200), cb("made"), cb("failed"))
        assertEquals("success", (only("made") as Response).data)
        val channel = notifications.getNotificationChannel("news")
        assertEquals("News", channel.name)
        assertEquals("Breaking", channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(Color.RED, channel.lightColor)
        assertEquals(listOf(0L, 200L), channel.vibrationPattern.toList())
        assertEquals(true, push(16, "news"))

        // Importance 0 makes a channel that method 16 reports as off; with no channel id, method
        // 16 answers true while notifications are enabled.
        push(15, "muted", "Muted", "", 0)
        assertEquals(false, push(16, "muted"))
        assertEquals(true, push(16))

        // Method 17 opens the system settings for that channel, read back as the application's
        // next started activity.
        push(17, "news")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("news", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun aChannelIsOffWhenItIsMissingOrTheAppsNotificationsAreOff() {
        push(15, "news", "News", "Breaking", 4)
        assertEquals(false, push(16, "no-such-channel"))
        shadowOf(notifications).setNotificationsEnabled(false)
        assertEquals(false, push(16, "news"))
    }

    @Test
    fun messagesAndNotificationsReachTheCallbacks() {
        push(23, cb("message"), cb("notification"), cb("click"), cb("remove"))
        // A message whose content is JSON text arrives with that JSON parsed under "extra", so
        // count reads back as 2.
        PushChannel.send(app, """{"type":"message","messageId":"m1","title":"Sync","content":"{\"count\":2}"}""")
        PushChannel.send(app, """{"type":"notification","messageId":"n1","title":"Hi","content":"Body","extras":{"page":"rec"}}""")
        // With showNotification "false" the push still reaches the notification callback but is
        // not posted.
        PushChannel.send(app, """{"type":"notification","messageId":"n2","title":"Quiet","extras":{"showNotification":"false"}}""")
        idle()
        val message = only("message") as UTSJSONObject
        assertEquals("m1", message["messageId"])
        assertEquals("message", message["messageType"])
        assertEquals(2, (message["extra"] as UTSJSONObject)["count"])
        val notifications = calls.filter { it.first == "notification" }.map { it.second as UTSJSONObject }
        assertEquals(listOf("n1", "n2"), notifications.map { it["messageId"] })
        assertEquals("Body", notifications[0]["content"])
        assertEquals("rec", (notifications[0]["extra"] as UTSJSONObject)["page"])
        // Only the one that may be shown is.
        assertEquals(listOf("n1"), this.notifications.activeNotifications.map { it.tag })

        // Dismissing n1 passes its bare messageId to the remove callback and clears the posted
        // notification.
        PushChannel.dismiss(app, "n1")
        idle()
        assertEquals("n1", only("remove"))
        assertTrue(this.notifications.activeNotifications.isEmpty())
    }

    @Test
    fun openingANotificationReachesTheClickCallbackThroughTheReceiverOrThePopup() {
        // Only the click callback is registered, so every recorded entry below is a click.
        push(23, null, null, cb("click"))
        PushChannel.send(app, """{"type":"notification","messageId":"n1","title":"Hi","extras":{"page":"rec"}}""")
        PushChannel.send(app, """{"type":"notification","messageId":"n2","title":"Note","extras":{"openType":"0"}}""")
        idle()
        PushChannel.open(app, "n1")
        PushChannel.open(app, "n2")
        idle()
        // The first two clicks arrive in the order the notifications were opened.
        val (own, noAction) = calls.map { it.second as UTSJSONObject }
        // Without openType in extras the click reports 1, and the string "0" arrives as the number
        // 0.
        assertEquals(listOf("n1", 1, "rec"), listOf(own["messageId"], own["openType"], (own["extra"] as UTSJSONObject)["page"]))
        assertEquals(listOf("n2", 0), listOf(noAction["messageId"], noAction["openType"]))

        // A vendor channel's notification opens the popup, which hands the click on and opens the page asked for.
        push(3, "Huawei", _uO("appId" to "10001"))
        PushChannel.send(app, """{"type":"notification","messageId":"v1","title":"V","vendor":"huawei","extras":{"openType":"3","openActivity":"io.dcloud.uniapp.UniPageActivity"}}""")
        idle()
        PushChannel.open(app, "v1")
        host.startStarted()
        val vendor = calls.last().second as UTSJSONObject
        assertEquals(listOf("v1", 3, "vendor"), listOf(vendor["messageId"], vendor["openType"], vendor["channel"]))
        // The popup activity is started first and then the page named by openActivity.
        assertEquals(listOf("started activity io.dcloud.uniplugin.AliyunPushPopupActivity", "started activity io.dcloud.uniapp.UniPageActivity"), out)
        // Method 22 is called with the message id, and the test only requires that it does not
        // throw.
        push(22, _uO("messageId" to "v1"))
    }

    @Test
    fun aClickBeforeAnyCallbackIsReplayedOnceAndMalformedExtraMapsAreHandled() {
        // Opened while no click callback is registered, so the click has to be held until one is.
        PushChannel.send(app, """{"type":"notification","messageId":"n1","title":"Early"}""")
        idle()
        PushChannel.open(app, "n1")
        idle()
        // The first registration receives the held click; the second receives nothing, so it is
        // replayed only once.
        push(23, null, null, cb("click"))
        push(23, null, null, cb("clickAgain"))
        assertEquals("n1", (only("click") as UTSJSONObject)["messageId"])
        assertEquals(listOf("click"), calls.map { it.first })

        // The receiver keeps the raw text as the id and sends no extra.
        app.sendBroadcast(Intent(MessageReceiver.ACTION_OPENED).setPackage(app.packageName).putExtra(MessageReceiver.EXTRA_MAP, "{broken"))
        idle()
        val opened = calls.last().second as UTSJSONObject
        assertEquals(listOf("{broken", 1, null), listOf(opened["messageId"], opened["openType"], opened["extra"]))

        // The popup closes without a click for a push it can't read, or for no push at all.
        for (intent in listOf(Intent().putExtra(MessageReceiver.EXTRA_MAP, "{broken"), Intent())) {
            val popup = Robolectric.buildActivity(AliyunPushPopupActivity::class.java, intent).setup().get()
            assertTrue(popup.isFinishing)
        }
        // Still only the two clicks, so neither popup handed a click on.
        assertEquals(2, calls.size)
    }
}
