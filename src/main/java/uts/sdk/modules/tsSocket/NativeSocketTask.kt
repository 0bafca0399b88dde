/*
 * Wraps a native socket bridge as a callback-driven socket task: start checks the URL scheme and
 * connects, while send and close pass straight to the bridge. Bridge events, hooked up in init,
 * are routed by name to one listener per event kind. An event whose listener is null is dropped,
 * and a close event or destroy clears all listeners.
 */
package uts.sdk.modules.tsSocket

import com.dordevex.tinrec.NativeSocketBridge
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import java.nio.ByteBuffer

open class NativeSocketTask
{
	private val bridge: NativeSocketBridge;
	// Each slot holds one listener; calling the matching on method again replaces it, and null
	// means that event is ignored.
	private var openCallback: ((OnSocketOpenCallbackResult) -> Unit)? = null;
	private var closeCallback: ((OnSocketCloseCallbackResult) -> Unit)? = null;
	private var errorCallback: ((OnSocketErrorCallbackResult) -> Unit)? = null;
	private var messageCallback: ((OnSocketMessageCallbackResult) -> Unit)? = null;

	init {
		bridge = NativeSocketBridge();
		bridge.setTextEventCallback({ eventName: String, payload: String -> handleNativeTextEvent(eventName, payload); });
		bridge.setBinaryMessageCallback({ binaryData: ByteBuffer -> handleNativeBinaryMessage(binaryData); });
	}

	fun start(url: String, headersJson: String, protocols: String, timeoutMs: Number): Boolean
	{
		val normalizedUrl = normalizeSocketUrl(url);
		if (!normalizedUrl.startsWith("ws://") && !normalizedUrl.startsWith("wss://")) {
			return false;
		}
		return bridge.connect(normalizedUrl, headersJson, protocols, timeoutMs.toInt());
	}

	fun onOpen(callback: (OnSocketOpenCallbackResult) -> Unit)
	{
		openCallback = callback;
	}

	fun onClose(callback: (OnSocketCloseCallbackResult) -> Unit)
	{
		closeCallback = callback;
	}

	fun onError(callback: (OnSocketErrorCallbackResult) -> Unit)
	{
		errorCallback = callback;
	}

	fun onMessage(callback: (OnSocketMessageCallbackResult) -> Unit)
	{
		messageCallback = callback;
	}

	fun sendText(data: String): Boolean
	{
		// The bridge reports an int status, and only 0 counts as success.
		return bridge.sendText(data) == 0;
	}

	fun sendBinary(data: ArrayBuffer): Boolean
	{
		return bridge.sendBinary(data.toByteBuffer()) == 0;
	}

	fun close(code: Number, reason: String): Boolean
	{
		return bridge.close(code.toInt(), reason);
	}

	fun destroy()
	{
		openCallback = null;
		closeCallback = null;
		errorCallback = null;
		messageCallback = null;
		bridge.destroy();
	}

	private fun handleNativeTextEvent(eventName: String, payload: String)
	{
		if (eventName == "open") {
			// A payload that fails to parse, or is not a JSON object, falls back to _uO(), so the
			// open listener still fires.
			val headerObject= try {
				JSON.parse(payload) as UTSJSONObject
			} catch (_: Throwable) {
				_uO()
			}
			openCallback?.invoke(OnSocketOpenCallbackResult(headerObject));
			return;
		}
		if (eventName == "message_text") {
			messageCallback?.invoke(OnSocketMessageCallbackResult(payload));
			return;
		}
		if (eventName == "error") {
			errorCallback?.invoke(OnSocketErrorCallbackResult(payload));
			return;
		}
		if (eventName == "close") {
			// These defaults cover an unparsable payload: plain text "gone" yields code 1006 with
			// reason "gone", while valid JSON replaces both through readNumber and readString.
			var code: Number = 1006
			var reason: String = payload
			try {
				val root = JSON.parse(payload) as UTSJSONObject
				code = readNumber(root.get("code"), 1006)
				reason = readString(root.get("reason"))
			} catch (_: Throwable) {
			}
			closeCallback?.invoke(OnSocketCloseCallbackResult(code, reason))
			// Listeners are dropped only after the close listener runs, so later events reach
			// nobody until listeners are registered again.
			openCallback = null
			closeCallback = null
			errorCallback = null
			messageCallback = null
		}
	}

	private fun handleNativeBinaryMessage(binaryData: ByteBuffer)
	{
		messageCallback?.invoke(OnSocketMessageCallbackResult(ArrayBuffer.fromByteBuffer(binaryData)));
	}
}
