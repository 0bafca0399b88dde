/*
 * Bridges one OkHttp WebSocket at a time to two caller callbacks, one for named text events and
 * one for binary frames, which run on the Android main thread. connect builds the request from a
 * JSON header map and starts the socket with a listener tied to the current connect generation.
 * The listener turns socket events into PendingCallbackEvents: recognition and translation partial
 * results go into two single-entry slots where a newer one replaces an older one, and everything
 * else goes into a bounded FIFO of control events. Both kinds are drained by posts to the main
 * Handler, one event per post, with partials spaced at least 100 ms apart. The queue state shared
 * between socket threads and the main thread is guarded by callbackQueueLock, and
 * callbackGeneration turns already-posted drains into no-ops after a reset. Outgoing sends are
 * capped by a 1 MiB send-queue limit, and a recorder's audio sender is bound by reflection while a
 * connection is active.
 */
package com.dordevex.tinrec

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONArray
import org.json.JSONObject

class NativeSocketBridge {

    /**
     * One event waiting for delivery. Binary messages have non-null binaryData. A non-zero
     * partialKind sends the event to a replace-on-write slot instead of the control queue.
     * completedKind marks a final result that discards the pending partial of its kind. byteCount
     * is charged against the control byte budget and is 0 for partials. sequence orders the two
     * partial slots against each other.
     */
    private data class PendingCallbackEvent(
        val eventName: String,
        val payload: String,
        val binaryData: ByteArray?,
        val partialKind: Int,
        val completedKind: Int,
        val terminal: Boolean,
        val byteCount: Int,
        val sequence: Long
    )

    @Volatile
    private var webSocket: WebSocket? = null

    @Volatile
    private var textEventCallback: ((String, String) -> Unit)? = null

    @Volatile
    private var binaryMessageCallback: ((ByteBuffer) -> Unit)? = null

    /**
     * Event drains and the forced release in close all run on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True only between onOpen and a close, failure or overflow, and sendText and sendBinary
     * require it.
     */
    private val opened = AtomicBoolean(false)
    /**
     * Set once per connection by postClose or the receive overflow path, so the caller gets at
     * most one close event per connection.
     */
    private val terminalEventSent = AtomicBoolean(false)
    /**
     * Set by close and destroy. It blocks all binary sends and makes a late onOpen cancel the
     * socket.
     */
    private val closing = AtomicBoolean(false)
    private val sendQueueOverflowed = AtomicBoolean(false)
    private val receiveQueueOverflowed = AtomicBoolean(false)
    /**
     * Guards the non-volatile queue, sequence, scheduling and statistics fields below.
     */
    private val callbackQueueLock = Any()
    private val pendingControlEvents = ArrayDeque<PendingCallbackEvent>()
    private var pendingRecognitionPartial: PendingCallbackEvent? = null
    private var pendingTranslationPartial: PendingCallbackEvent? = null
    private var nextCallbackSequence: Long = 0L
    private var pendingControlBytes: Int = 0
    /**
     * Raised by resetCallbackQueue. Each drain carries the value it was scheduled with and does
     * nothing once that value is stale.
     */
    private var callbackGeneration: Long = 0L
    @Volatile
    private var connectGeneration: Long = 0L
    /**
     * These two flags keep at most one drain chain of each kind pending on the Handler at a time.
     */
    private var controlDrainScheduled = false
    private var partialDrainScheduled = false
    private var lastPartialCallbackAt: Long = 0L
    /**
     * These counters feed only the periodic log line and are never reset.
     */
    private var receivedTextEvents: Long = 0L
    private var deliveredTextEvents: Long = 0L
    private var replacedPartialEvents: Long = 0L
    private var lastReceiveStatsAt: Long = 0L
    @Volatile
    private var recorderAudioSenderBound: Boolean = false
    /**
     * A single lambda instance is used for both bind and unbind, so the recorder receives the same
     * object both times. Passing allowConnecting lets recorder audio go out before onOpen.
     */
    private val recorderAudioSender: (ByteBuffer) -> Int = { source -> sendBinaryInternal(source, true) }

    fun setTextEventCallback(callback: (String, String) -> Unit) {
        textEventCallback = callback
    }

    fun setBinaryMessageCallback(callback: (ByteBuffer) -> Unit) {
        binaryMessageCallback = callback
    }

    /**
     * Returns true once the socket has been started, not once it is open, because opening is
     * reported later as an "open" text event. Any exception, for example from malformed header
     * JSON or an invalid URL, gives false.
     */
    fun connect(url: String, headersJson: String, protocols: String, timeoutMs: Int): Boolean {
        return runCatching {
            opened.set(false)
            terminalEventSent.set(false)
            closing.set(false)
            sendQueueOverflowed.set(false)
            receiveQueueOverflowed.set(false)
            resetCallbackQueue()
            // The listener made below keeps this number; a socket of an earlier connect no longer
            // matches it.
            connectGeneration += 1
            val request = Request.Builder()
                .url(url)
                .apply {
                    // headersJson must be a JSON object. Entries with a blank key or an empty
                    // value are skipped, and optString turns non-string values into text.
                    val headers = JSONObject(headersJson)
                    val iterator = headers.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val value = headers.optString(key, "")
                        if (key.isNotBlank() && value.isNotEmpty()) {
                            header(key, value)
                        }
                    }
                    if (protocols.isNotBlank()) {
                        header("Sec-WebSocket-Protocol", protocols)
                    }
                }
                .build()

            // newBuilder keeps the shared client's pools and changes only the connect timeout for
            // this socket. A timeout of 0 or less becomes 1 ms.
            webSocket = sharedClient.newBuilder()
                .connectTimeout(timeoutMs.coerceAtLeast(1).toLong(), TimeUnit.MILLISECONDS)
                .build()
                .newWebSocket(request, createListener())
            // The sender is bound right after the start, before onOpen, because
            // recorderAudioSender may send while the socket is still connecting.
            bindRecorderAudioSender()
            true
        }.getOrElse {
            unbindRecorderAudioSender()
            false
        }
    }

    /**
     * Returns 0 when the text was queued. Otherwise it returns SEND_NOT_CONNECTED,
     * SEND_QUEUE_OVERFLOW, or SYSTEM_ERROR when OkHttp refuses the message.
     */
    fun sendText(text: String): Int {
        val socket = webSocket ?: return SEND_NOT_CONNECTED
        if (!opened.get()) {
            return SEND_NOT_CONNECTED
        }
        // The UTF-8 byte length is compared with OkHttp's queueSize, which is counted in bytes.
        // For example, 1,048,000 bytes already queued plus a 600-byte text exceeds 1,048,576,
        // which cancels the whole connection, not just this message.
        val outgoingBytes = text.toByteArray(Charsets.UTF_8).size.toLong()
        if (socket.queueSize() + outgoingBytes > MAX_SEND_QUEUE_BYTES) {
            cancelForSendQueueOverflow(socket)
            return SEND_QUEUE_OVERFLOW
        }
        return if (socket.send(text)) 0 else SYSTEM_ERROR
    }

    fun sendBinary(source: ByteBuffer): Int {
        return sendBinaryInternal(source, allowConnecting = false)
    }

    private fun sendBinaryInternal(source: ByteBuffer, allowConnecting: Boolean): Int {
        val socket = webSocket ?: return SEND_NOT_CONNECTED
        // Once closing is set, binary sends are refused even if the socket is still open.
        if (closing.get() || (!allowConnecting && !opened.get())) {
            return SEND_NOT_CONNECTED
        }
        // Reading from a duplicate leaves the caller's position and limit unchanged, and only the
        // bytes between that position and the limit are sent.
        val duplicate = source.duplicate()
        val size = duplicate.remaining().toLong()
        if (socket.queueSize() + size > MAX_SEND_QUEUE_BYTES) {
            cancelForSendQueueOverflow(socket)
            return SEND_QUEUE_OVERFLOW
        }
        return if (socket.send(duplicate.toByteString())) 0 else SYSTEM_ERROR
    }

    /**
     * Returns OkHttp's answer to close, or false when there is no socket or close throws. The
     * recorder is unbound before the close frame so no more audio is sent.
     */
    fun close(code: Int, reason: String): Boolean {
        closing.set(true)
        unbindRecorderAudioSender()
        val socket = webSocket
        if (socket == null) {
            // With no socket there is nothing to emit a close event, so the callbacks are released
            // here.
            clearEventCallbacks()
            return false
        }
        opened.set(false)
        return runCatching {
            socket.close(code, reason)
        }.onSuccess { accepted ->
            if (accepted) {
                // Once the close is accepted, a close event that has not arrived within 5 s leads
                // to a forced cancel and release of the callbacks, unless a new connect has
                // replaced this socket.
                mainHandler.postDelayed({
                    if (!terminalEventSent.get() && webSocket === socket) {
                        socket.cancel()
                        webSocket = null
                        resetCallbackQueue()
                        clearEventCallbacks()
                    }
                }, FORCE_RELEASE_DELAY_MS)
            }
        }.getOrElse {
            // When close throws, the socket is torn down at once, and pending and later events
            // reach no callback.
            socket.cancel()
            webSocket = null
            resetCallbackQueue()
            clearEventCallbacks()
            false
        }
    }

    /**
     * Tears down immediately with no close handshake. Events the listener posts after the cancel
     * still pass through the queue but find no callback unless new ones have been set.
     */
    fun destroy() {
        closing.set(true)
        opened.set(false)
        unbindRecorderAudioSender()
        resetCallbackQueue()
        clearEventCallbacks()
        webSocket?.cancel()
        webSocket = null
    }

    private fun createListener(): WebSocketListener {
        // Captured when the listener is created. Because connectGeneration is volatile, each
        // OkHttp callback sees the newest value.
        val generation = connectGeneration
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // A close requested before the handshake finished, or a later connect, cancels the
                // socket, and no open event is sent.
                if (closing.get() || generation != connectGeneration) {
                    webSocket.cancel()
                    return
                }
                opened.set(true)
                // Builds a JSON object from one name to one value for each response header, so a
                // repeated header keeps only the value that OkHttp's header(name) returns.
                val headers = JSONObject()
                response.headers.names().forEach { name ->
                    headers.put(name, response.header(name, ""))
                }
                postTextEvent("open", headers.toString())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (generation != connectGeneration) return
                // Text messages go through prepareTextEvent, where result messages may become
                // coalesced partials.
                postTextEvent("message_text", text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                if (generation != connectGeneration) return
                // The bytes are copied into an array and queued as a control event, counted at
                // their full size.
                postBinaryMessage(bytes.toByteArray())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Like its messages, the closing, close or failure of a socket that a later connect
                // replaced leaves the new connection alone.
                if (generation != connectGeneration) return
                // No event is posted here, only on onClosed or onFailure, but sends stop as soon
                // as the peer starts closing.
                opened.set(false)
                unbindRecorderAudioSender()
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (generation != connectGeneration) return
                opened.set(false)
                unbindRecorderAudioSender()
                // Clearing the field makes later sends return SEND_NOT_CONNECTED and makes the
                // forced release in close skip this socket.
                this@NativeSocketBridge.webSocket = null
                postClose(code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (generation != connectGeneration) return
                opened.set(false)
                unbindRecorderAudioSender()
                this@NativeSocketBridge.webSocket = null
                // An error event is posted only if no close has been sent yet. It is followed by a
                // close with 1006, the WebSocket code for abnormal closure, which postClose drops
                // if a close already went out.
                if (!terminalEventSent.get()) {
                    postTextEvent("error", t.message ?: "websocket system error")
                }
                postClose(1006, t.message ?: "websocket failure")
            }
        }
    }

    private fun postClose(code: Int, reason: String) {
        // The compareAndSet lets only the first caller post. The payload looks like
        // {"code":1000,"reason":"bye"}.
        if (!terminalEventSent.compareAndSet(false, true)) {
            return
        }
        val payload = JSONObject()
            .put("code", code)
            .put("reason", reason)
            .toString()
        postTextEvent("close", payload, terminal = true)
    }

    private fun cancelForSendQueueOverflow(socket: WebSocket) {
        // Only the first overflow of a connection acts, because connect clears the flag.
        if (!sendQueueOverflowed.compareAndSet(false, true)) {
            return
        }
        opened.set(false)
        unbindRecorderAudioSender()
        socket.cancel()
    }

    // RecorderManager is looked up reflectively so the bridge works without a compile-time dependency on it.
    private fun bindRecorderAudioSender() {
        if (recorderAudioSenderBound) {
            return
        }
        runCatching {
            val recorderClass = Class.forName(RECORDER_MANAGER_CLASS)
            val instance = recorderClass.getField("INSTANCE").get(null)
            // Uses the first public method named bindNativeAudioSender that takes one parameter.
            // If there is none, the sender stays unbound without any log.
            val method = recorderClass.methods.firstOrNull { candidate ->
                candidate.name == "bindNativeAudioSender" && candidate.parameterTypes.size == 1
            } ?: return@runCatching
            val bound = method.invoke(instance, recorderAudioSender)
            // Counts as bound only when the method returns Boolean true, and any other result
            // means unbind will be skipped.
            recorderAudioSenderBound = bound as? Boolean ?: false
        }.onFailure { error ->
            recorderAudioSenderBound = false
            Log.e("NativeSocketBridge", "bind RecorderManager audio sender failed", error)
        }
    }

    private fun unbindRecorderAudioSender() {
        if (!recorderAudioSenderBound) {
            return
        }
        // The flag is cleared before the reflective call, so a repeated unbind returns early even
        // if this one fails, and failures are only logged.
        recorderAudioSenderBound = false
        runCatching {
            val recorderClass = Class.forName(RECORDER_MANAGER_CLASS)
            val instance = recorderClass.getField("INSTANCE").get(null)
            val method = recorderClass.methods.firstOrNull { candidate ->
                candidate.name == "unbindNativeAudioSender" && candidate.parameterTypes.size == 1
            } ?: return@runCatching
            method.invoke(instance, recorderAudioSender)
        }.onFailure { error ->
            Log.w("NativeSocketBridge", "unbind RecorderManager audio sender failed", error)
        }
    }

    private fun postTextEvent(eventName: String, payload: String, terminal: Boolean = false) {
        val event = prepareTextEvent(eventName, payload, terminal)
        // A rejected event is not dropped quietly; it fails the whole connection.
        if (!enqueueCallbackEvent(event)) {
            failForReceiveQueueOverflow()
        }
    }

    private fun postBinaryMessage(bytes: ByteArray) {
        val event = PendingCallbackEvent(
            eventName = "message_binary",
            payload = "",
            binaryData = bytes,
            partialKind = PARTIAL_NONE,
            completedKind = PARTIAL_NONE,
            terminal = false,
            byteCount = bytes.size,
            sequence = nextSequence()
        )
        if (!enqueueCallbackEvent(event)) {
            failForReceiveQueueOverflow()
        }
    }

    /**
     * Only message_text payloads are inspected. A JSON payload with type "result" and a data
     * object is a translation when data.text_type is "translate" and a recognition otherwise.
     * Without sentence_end it becomes a partial with compacted words and a re-serialized payload;
     * with sentence_end true it stays unchanged and records completedKind. Payloads that fail to
     * parse pass through as control events.
     */
    private fun prepareTextEvent(
        eventName: String,
        payload: String,
        terminal: Boolean
    ): PendingCallbackEvent {
        var partialKind = PARTIAL_NONE
        var completedKind = PARTIAL_NONE
        val dispatchPayload = if (eventName != "message_text") {
            payload
        } else {
            runCatching {
                val root = JSONObject(payload)
                if (root.optString("type", "") != "result") {
                    return@runCatching payload
                }
                val data = root.optJSONObject("data") ?: return@runCatching payload
                val isTranslation = data.optString("text_type", "") == "translate"
                partialKind = if (isTranslation) PARTIAL_TRANSLATION else PARTIAL_RECOGNITION
                if (!data.optBoolean("sentence_end", false)) {
                    compactPartialWords(data, partialKind)
                    root.toString()
                } else {
                    completedKind = partialKind
                    partialKind = PARTIAL_NONE
                    payload
                }
            }.getOrDefault(payload)
        }
        // Partial events are coalesced rather than queued, so they do not count against the control byte budget.
        val payloadBytes = if (partialKind != PARTIAL_NONE) {
            0
        } else {
            dispatchPayload.toByteArray(Charsets.UTF_8).size
        }
        return PendingCallbackEvent(
            eventName = eventName,
            payload = dispatchPayload,
            binaryData = null,
            partialKind = partialKind,
            completedKind = completedKind,
            terminal = terminal,
            byteCount = payloadBytes,
            sequence = nextSequence()
        )
    }

    /**
     * Recognition partials that have text get a single words entry covering begin_time to
     * end_time, with end defaulting to begin. For example, begin_time 1200 with no end_time gives
     * 1200..1200. All other partials lose their words array.
     */
    private fun compactPartialWords(data: JSONObject, kind: Int) {
        val text = data.optString("text", "")
        if (kind == PARTIAL_RECOGNITION && text.isNotEmpty()) {
            val beginTime = data.optLong("begin_time", 0L)
            val endTime = data.optLong("end_time", beginTime)
            data.put(
                "words",
                JSONArray().put(
                    JSONObject()
                        .put("begin_time", beginTime)
                        .put("end_time", endTime)
                        .put("punctuation", "")
                        .put("text", text)
                )
            )
        } else {
            data.remove("words")
        }
    }

    /**
     * Starts at 1 and is shared by all event kinds. Resets do not reset it, so sequence numbers
     * keep rising across connects.
     */
    private fun nextSequence(): Long = synchronized(callbackQueueLock) {
        nextCallbackSequence += 1
        nextCallbackSequence
    }

    private fun enqueueCallbackEvent(event: PendingCallbackEvent): Boolean {
        var scheduleControl = false
        var schedulePartialDelay: Long? = null
        val generation: Long
        val accepted: Boolean
        synchronized(callbackQueueLock) {
            if (event.eventName == "message_text") {
                receivedTextEvents += 1
            }
            // A final result clears the pending partial of its kind, so a stale partial cannot be
            // delivered after the sentence that completes it.
            if (event.completedKind == PARTIAL_RECOGNITION) {
                pendingRecognitionPartial = null
            } else if (event.completedKind == PARTIAL_TRANSLATION) {
                pendingTranslationPartial = null
            }
            accepted = when (event.partialKind) {
                PARTIAL_RECOGNITION -> {
                    if (pendingRecognitionPartial != null) {
                        replacedPartialEvents += 1
                    }
                    pendingRecognitionPartial = event
                    true
                }
                PARTIAL_TRANSLATION -> {
                    if (pendingTranslationPartial != null) {
                        replacedPartialEvents += 1
                    }
                    pendingTranslationPartial = event
                    true
                }
                else -> {
                    // Control events are limited to 64 entries or 512 KiB. For example, 500 KiB
                    // already queued plus a 20 KiB message makes 532,480 bytes, which is above
                    // 524,288, so the event is rejected.
                    val nextControlBytes = pendingControlBytes + event.byteCount
                    if (pendingControlEvents.size >= MAX_PENDING_CONTROL_EVENTS ||
                        nextControlBytes > MAX_PENDING_CONTROL_BYTES
                    ) {
                        false
                    } else {
                        pendingControlEvents.addLast(event)
                        pendingControlBytes += event.byteCount
                        true
                    }
                }
            }
            // Read under the lock together with the enqueue, so a reset that happens before the
            // post makes the scheduled drain a no-op.
            generation = callbackGeneration
            if (accepted && event.partialKind == PARTIAL_NONE && !controlDrainScheduled) {
                controlDrainScheduled = true
                scheduleControl = true
            }
            if (accepted && event.partialKind != PARTIAL_NONE && !partialDrainScheduled) {
                partialDrainScheduled = true
                // Waits out the rest of the 100 ms spacing. If the last partial was delivered 30
                // ms ago, the delay is 70 ms. After a reset lastPartialCallbackAt is 0, so the
                // delay is 0.
                val elapsed = SystemClock.elapsedRealtime() - lastPartialCallbackAt
                schedulePartialDelay = (PARTIAL_CALLBACK_INTERVAL_MS - elapsed).coerceAtLeast(0L)
            }
        }
        // Posts are made outside the lock.
        if (scheduleControl) {
            mainHandler.post { drainOneControlCallback(generation) }
        }
        schedulePartialDelay?.let {
            mainHandler.postDelayed({ drainOnePartialCallback(generation) }, it)
        }
        maybeLogReceiveStats()
        return accepted
    }

    /**
     * Delivers one event per post so other main-thread work can run between control events.
     */
    private fun drainOneControlCallback(generation: Long) {
        val event = synchronized(callbackQueueLock) {
            if (generation != callbackGeneration) {
                return
            }
            // Finding the queue empty ends the chain, so the next enqueue schedules a new one.
            pollNextControlEventLocked() ?: run {
                controlDrainScheduled = false
                null
            }
        } ?: return

        // Delivery runs outside the lock, so a callback can call back into the bridge, for example
        // sendText, without holding it.
        deliverCallbackEvent(event)

        val scheduleNext = synchronized(callbackQueueLock) {
            if (generation != callbackGeneration) {
                false
            } else if (pendingControlEvents.isEmpty()) {
                controlDrainScheduled = false
                false
            } else {
                true
            }
        }
        if (scheduleNext) {
            mainHandler.post { drainOneControlCallback(generation) }
        }
    }

    /**
     * The delivery time is stamped when the event is taken, and the next partial is posted 100 ms
     * later, so at most about ten partials per second reach the caller.
     */
    private fun drainOnePartialCallback(generation: Long) {
        val event = synchronized(callbackQueueLock) {
            if (generation != callbackGeneration) {
                return
            }
            val item = pollNextPartialEventLocked()
            if (item == null) {
                partialDrainScheduled = false
                null
            } else {
                lastPartialCallbackAt = SystemClock.elapsedRealtime()
                item
            }
        } ?: return

        deliverCallbackEvent(event)

        val scheduleNext = synchronized(callbackQueueLock) {
            if (generation != callbackGeneration) {
                false
            } else if (hasPendingPartialEventLocked()) {
                true
            } else {
                partialDrainScheduled = false
                false
            }
        }
        if (scheduleNext) {
            mainHandler.postDelayed({ drainOnePartialCallback(generation) }, PARTIAL_CALLBACK_INTERVAL_MS)
        }
    }

    /**
     * Exceptions from a callback are logged and swallowed so that the drain chains keep running. A
     * message_text event is counted as delivered once the invoke call returns.
     */
    private fun deliverCallbackEvent(event: PendingCallbackEvent) {
        try {
            if (event.binaryData != null) {
                binaryMessageCallback?.invoke(ByteBuffer.wrap(event.binaryData))
            } else {
                textEventCallback?.invoke(event.eventName, event.payload)
                if (event.eventName == "message_text") {
                    synchronized(callbackQueueLock) {
                        deliveredTextEvents += 1
                    }
                }
            }
        } catch (t: Throwable) {
            Log.e("NativeSocketBridge", "deliver websocket callback failed: ${event.eventName}", t)
        }
        // After the terminal close event both callbacks are released, so nothing more reaches the
        // caller until new callbacks are set.
        if (event.terminal) {
            clearEventCallbacks()
        }
    }

    private fun pollNextControlEventLocked(): PendingCallbackEvent? {
        if (pendingControlEvents.isEmpty()) {
            return null
        }
        val event = pendingControlEvents.removeFirst()
        // The coerceAtLeast keeps the byte counter from going negative.
        pendingControlBytes = (pendingControlBytes - event.byteCount).coerceAtLeast(0)
        return event
    }

    /**
     * The caller must hold callbackQueueLock. When both slots are filled, the older sequence goes
     * first: recognition 7 and translation 5 delivers translation.
     */
    private fun pollNextPartialEventLocked(): PendingCallbackEvent? {
        val recognition = pendingRecognitionPartial
        val translation = pendingTranslationPartial
        return when {
            recognition == null && translation == null -> null
            translation == null || recognition != null && recognition.sequence <= translation.sequence -> {
                pendingRecognitionPartial = null
                recognition
            }
            else -> {
                pendingTranslationPartial = null
                translation
            }
        }
    }

    private fun hasPendingPartialEventLocked(): Boolean =
        pendingRecognitionPartial != null || pendingTranslationPartial != null

    /**
     * Raising the generation orphans any drains already posted. Clearing lastPartialCallbackAt
     * lets the next partial go out without delay.
     */
    private fun resetCallbackQueue() {
        synchronized(callbackQueueLock) {
            callbackGeneration += 1
            pendingControlEvents.clear()
            pendingRecognitionPartial = null
            pendingTranslationPartial = null
            pendingControlBytes = 0
            controlDrainScheduled = false
            partialDrainScheduled = false
            lastPartialCallbackAt = 0L
        }
    }

    private fun clearEventCallbacks() {
        textEventCallback = null
        binaryMessageCallback = null
    }

    /**
     * Runs only once per connection. The queue is reset before posting, so the error and close
     * events find an empty queue with room. Setting terminalEventSent here keeps the listener's
     * later failure path from posting a second error or close.
     */
    private fun failForReceiveQueueOverflow() {
        if (!receiveQueueOverflowed.compareAndSet(false, true)) {
            return
        }
        Log.e("NativeSocketBridge", "receive callback queue exceeded bounds")
        opened.set(false)
        unbindRecorderAudioSender()
        webSocket?.cancel()
        resetCallbackQueue()
        if (terminalEventSent.compareAndSet(false, true)) {
            val close = JSONObject()
                .put("code", 1006)
                .put("reason", "receive callback queue overflow")
                .toString()
            postTextEvent("error", "WebSocket receive callback queue overflow")
            postTextEvent("close", close, terminal = true)
        }
    }

    private fun maybeLogReceiveStats() {
        val now = SystemClock.elapsedRealtime()
        val stats = synchronized(callbackQueueLock) {
            // Logs at most once per 30 s, and only after at least one text message has arrived.
            if (now - lastReceiveStatsAt < RECEIVE_STATS_INTERVAL_MS || receivedTextEvents <= 0) {
                null
            } else {
                lastReceiveStatsAt = now
                "received=$receivedTextEvents delivered=$deliveredTextEvents " +
                    "partialReplaced=$replacedPartialEvents controls=${pendingControlEvents.size} " +
                    "pendingRecognition=${pendingRecognitionPartial != null} " +
                    "pendingTranslation=${pendingTranslationPartial != null}"
            }
        }
        stats?.let { Log.i("NativeSocketBridge", it) }
    }

    companion object {
        private const val FORCE_RELEASE_DELAY_MS = 5_000L
        private const val RECORDER_MANAGER_CLASS = "com.dordevex.tinrec.RecorderManager"
        private const val MAX_SEND_QUEUE_BYTES = 1L * 1024 * 1024
        /**
         * These codes are returned by sendText and sendBinary, and 0 means the message was queued.
         */
        private const val SEND_NOT_CONNECTED = 10002
        private const val SEND_QUEUE_OVERFLOW = 10001
        private const val SYSTEM_ERROR = 602001
        private const val PARTIAL_RECOGNITION = 1
        private const val PARTIAL_TRANSLATION = 2
        private const val PARTIAL_NONE = 0
        private const val PARTIAL_CALLBACK_INTERVAL_MS = 100L
        private const val MAX_PENDING_CONTROL_EVENTS = 64
        private const val MAX_PENDING_CONTROL_BYTES = 512 * 1024
        private const val RECEIVE_STATS_INTERVAL_MS = 30_000L

        /**
         * All connections share this client's connection pool and dispatcher, and connect derives
         * a copy with its own connect timeout.
         */
        private val sharedClient: OkHttpClient = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .build()
    }
}
