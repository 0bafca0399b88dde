// Stand-in for the uni-app x runtime's UTSPromise: a promise that really settles once, with then
// and catch.
package io.dcloud.uts

/**
 * Settles once, and then or catch handlers run at once on the thread that settles it, or
 * immediately if it has already settled, unlike JavaScript's Promise, which always runs them
 * asynchronously.
 */
open class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var settled = false
    private var value: Any? = null
    private var failed = false
    private val waiting = ArrayList<() -> Unit>()

    init {
        try {
            executor({ settle(it, false) }, { settle(it, true) })
        } catch (e: Throwable) {
            settle(e, true)
        }
    }

    private fun settle(result: Any?, error: Boolean) {
        synchronized(this) {
            if (settled) return
            settled = true
            value = result
            failed = error
        }
        waiting.toList().forEach { it() }
        waiting.clear()
    }

    private fun whenSettled(action: () -> Unit) {
        synchronized(this) { if (!settled) { waiting += action; return } }
        action()
    }

    @Suppress("UNCHECKED_CAST")
    fun then(onFulfilled: (T) -> Any?): UTSPromise<Any?> = UTSPromise { resolve, reject ->
        whenSettled { if (failed) reject(value) else try { resolve(onFulfilled(value as T)) } catch (e: Throwable) { reject(e) } }
    }

    fun `catch`(onRejected: (Any?) -> Any?): UTSPromise<Any?> = UTSPromise { resolve, reject ->
        whenSettled { if (failed) try { resolve(onRejected(value)) } catch (e: Throwable) { reject(e) } else resolve(value) }
    }
}
