/*
 * Tests ts-socket tasks against a local echo server that each test instance starts and shutdown
 * stops. task creates a task and registers open, close, error and message listeners, each
 * asserting it runs on the main looper and appending a name and result pair to events. await polls
 * for the first pair with a given name, removes it and returns its result, so successive awaits
 * consume events in arrival order. The tests cover headers and subprotocols, text and binary
 * echoes, a restart after close, recorder audio streaming, URL rules, send and receive bounds, and
 * close codes.
 */
package uts.sdk.modules.tsSocket

import android.os.Looper
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSCallback
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.EchoServer
import start.Host

@RunWith(RobolectricTestRunner::class)
class NativeSocketTaskTest {
    private val host = Host()
    private val server = EchoServer.start()
    private val url = server.url("/echo").toString()
    private val events = ArrayList<Pair<String, Any?>>()

    @After
    fun shutdown() = server.shutdown()

    /** A task with a listener of each kind; every event is recorded with its result. */
    private fun task(): Any? {
        val task = host.call("ts-socket", 0)
        for ((id, name) in listOf(2 to "open", 3 to "close", 4 to "error", 5 to "message")) {
            host.call("ts-socket", id, task, UTSCallback(name) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                events += name to it[0]
            })
        }
        return task
    }

    private fun start(task: Any?, url: String = this.url, headers: String = "{}", protocols: String = "") =
        host.call("ts-socket", 1, task, url, headers, protocols, 3000)

    private fun await(name: String): Any? {
        repeat(250) {
            // Tries 250 times with 20 ms waits, about 5 s, then fails and lists the events still
            // waiting.
            events.firstOrNull { it.first == name }?.let { events.remove(it); return it.second }
            host.waitFor(20)
        }
        throw AssertionError("no $name event in $events")
    }

    /**
     * Turns a close result into a pair of the Int code and the reason, for comparing in one
     * assertion.
     */
    private fun closed(result: Any?) = (result as OnSocketCloseCallbackResult).let { it.code.toInt() to it.reason }

    @Test
    fun taskConnectsSendsTextAndBinaryHearsThemBackAndCloses() {
        val task = task()
        assertEquals(true, start(task, headers = "{\"X-Token\":\"abc\",\"X-Empty\":\"\"}", protocols = "chat"))
        val header = (await("open") as OnSocketOpenCallbackResult).header
        // The open result's headers carry the subprotocol the server chose.
        assertEquals("chat", header["Sec-WebSocket-Protocol"])
        val request = server.takeRequest()
        assertEquals("abc", request.getHeader("X-Token"))
        // A header with an empty value is not sent at all.
        assertEquals(null, request.getHeader("X-Empty"))

        assertEquals(true, host.call("ts-socket", 6, task, "hello"))
        assertEquals("hello", (await("message") as OnSocketMessageCallbackResult).data)
        assertEquals(true, host.call("ts-socket", 7, task, ArrayBuffer.fromByteBuffer(ByteBuffer.wrap(byteArrayOf(1, 2, 3)))))
        val binary = (await("message") as OnSocketMessageCallbackResult).data as ArrayBuffer
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), binary.toByteBuffer())

        assertEquals(true, host.call("ts-socket", 8, task, 1000, "bye"))
        assertEquals(1000 to "bye", closed(await("close")))
        // Once the close is consumed, no error or stray event is left.
        assertTrue(events.isEmpty())
    }

    @Test
    fun aTaskStartedAgainRightAfterACloseKeepsTheNewConnection() {
        val task = task()
        start(task)
        await("open")
        assertEquals(true, host.call("ts-socket", 8, task, 1000, "bye"))
        start(task)
        await("open")
        // Past the 5 s that the old socket's close was given; its late close reaches no one.
        host.waitFor(300)
        // idleFor runs main-looper tasks scheduled up to 6 s ahead, so anything the old socket had
        // delayed runs now.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        assertEquals(true, host.call("ts-socket", 6, task, "still here"))
        assertEquals("still here", (await("message") as OnSocketMessageCallbackResult).data)
        assertTrue(events.isEmpty())
    }

    @Test
    fun recordedAudioStreamsOverAnOpenTaskUntilPausedAndAfterResumed() {
        host.grant("android.permission.RECORD_AUDIO")
        val task = task()
        start(task)
        await("open")
        val record = host.call("ts-record", 6, "standard")
        host.call("ts-record", 23, record)
        try {
            assertEquals(true, host.call("ts-record", 13, record))
            // The recorder's PCM frames reach the server, which sends them back.
            assertTrue(await("message") is OnSocketMessageCallbackResult)
            host.call("ts-record", 24, record, true)
            // The first 300 ms lets echoes of frames sent before the pause arrive before the list
            // is cleared; the second window must then stay empty.
            host.waitFor(300)
            events.clear()
            host.waitFor(300)
            assertTrue(events.isEmpty())
            host.call("ts-record", 25, record)
            assertTrue((await("message") as OnSocketMessageCallbackResult).data is ArrayBuffer)
            assertEquals(true, host.call("ts-socket", 8, task, 1000, "done"))
            assertEquals(1000 to "done", closed(await("close")))
        } finally {
            // Ends the record object even if an assertion fails, so it does not outlive the test.
            host.call("ts-record", 28, record)
        }
    }

    @Test
    fun urlsAreNormalisedAndBadOrRefusedOnesFail() {
        // https maps to wss and http to ws.
        assertEquals("wss://example.org/a", normalizeSocketUrl("https://example.org/a"))
        assertEquals("ws://example.org/a", normalizeSocketUrl("http://example.org/a"))
        val task = task()
        // An unsupported scheme or an empty host is refused at once with false, as is sending on a
        // task that never opened.
        assertEquals(false, start(task, "ftp://localhost/"))
        assertEquals(false, start(task, "ws://"))
        assertEquals(false, host.call("ts-socket", 6, task, "not open"))

        // Nothing listens on port 1: start still answers true, and the refusal arrives as an error
        // followed by a close with code 1006.
        assertEquals(true, start(task, "ws://localhost:1/"))
        assertTrue((await("error") as OnSocketErrorCallbackResult).errMsg.contains("Failed to connect"))
        assertEquals(1006, closed(await("close")).first)
    }

    @Test
    fun sendingPastOneMebibyteQueuedCancelsTheSocket() {
        val task = task()
        start(task)
        await("open")
        // 1048577 characters is one past 1 MiB; the send answers false and the socket is
        // cancelled.
        assertEquals(false, host.call("ts-socket", 6, task, "x".repeat(1024 * 1024 + 1)))
        await("error")
        assertEquals(1006, closed(await("close")).first)
        // A cancelled task refuses later sends.
        assertEquals(false, host.call("ts-socket", 6, task, "after"))
    }

    @Test
    fun receivingPastTheCallbackQueueBoundsEndsTheSocket() {
        // 600 KiB waiting for the main thread is past the 512 KiB bound.
        val big = task()
        start(big)
        await("open")
        // 600 KiB is 614400 bytes, past the 512 KiB (524288) bound.
        assertEquals(true, host.call("ts-socket", 7, big, ArrayBuffer.fromByteBuffer(ByteBuffer.allocate(600 * 1024))))
        // Thread.sleep holds the test thread without idling the main looper, so the echo waits in
        // the receive queue instead of being delivered.
        Thread.sleep(500)
        assertEquals("WebSocket receive callback queue overflow", (await("error") as OnSocketErrorCallbackResult).errMsg)
        assertEquals(1006 to "receive callback queue overflow", closed(await("close")))
        assertTrue(events.isEmpty())

        // So are more than 64 small messages.
        val many = task()
        start(many)
        await("open")
        // 100 echoed messages exceed the 64-message bound while the main looper is blocked.
        repeat(100) { host.call("ts-socket", 6, many, "m$it") }
        Thread.sleep(1000)
        await("error")
        assertEquals(1006 to "receive callback queue overflow", closed(await("close")))
        // None of the queued messages are delivered once the bound is passed.
        assertFalse(events.any { it.first == "message" })
    }

    @Test
    fun closeCodesOutsideTheProtocolAndClosesWithoutAConnectionFail() {
        val task = task()
        // Closing a task that was never started answers false.
        assertEquals(false, host.call("ts-socket", 8, task, 1000, "never opened"))
        val open = task()
        start(open)
        await("open")
        // 999 is no valid close code: the socket is cancelled at once and its listeners let go.
        assertEquals(false, host.call("ts-socket", 8, open, 999, "bad"))
        host.waitFor(300)
        assertTrue(events.isEmpty())
    }
}
