package start

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: builds the host's page under Robolectric, registers every module, then runs the calls
 * file given as -Dcalls=FILE, one JSON object a line, printing each result and callback.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val calls = System.getProperty("calls").orEmpty()
        require(calls.isNotEmpty()) { "give a calls file: -Dcalls=FILE" }
        Host().run(File(calls))
    }
}
