package start

import java.net.InetAddress
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString

/**
 * A WebSocket echo server on loopback for ts-socket: each text or binary frame goes back as it came,
 * a close is answered with the same code and reason, and the request's X- headers and subprotocol
 * come back as headers of the upgrade response.
 */
object EchoServer {
    private val echo = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send(text) }
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) { webSocket.send(bytes) }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
    }

    private var listening: MockWebServer? = null

    /** The start's server, on the port that -Dsocket.echo.port gives; started once. */
    fun listen(port: Int) { if (listening == null) listening = start(port) }

    fun start(port: Int = 0): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(echo).apply {
                request.headers.filter { it.first.startsWith("X-", true) || it.first == "Sec-WebSocket-Protocol" }
                    .forEach { addHeader(it.first, it.second) }
            }
        }
        start(InetAddress.getLoopbackAddress(), port)
    }
}
