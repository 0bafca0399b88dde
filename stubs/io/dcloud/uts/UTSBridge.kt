// Stand-in for the uni-app x runtime's UTSBridge: the host keeps each module's dispatcher and calls
// it by module name, method id and arguments, as the host's JavaScript does.
package io.dcloud.uts

object UTSBridge {
    private val dispatchers = LinkedHashMap<String, (Number, Array<Any?>) -> Any?>()

    fun registerUTSMethod(moduleName: String, dispatcher: (Number, Array<Any?>) -> Any?) {
        dispatchers[moduleName] = dispatcher
    }

    /** A constructor's result is handed back as it is; later calls pass it as args[0]. */
    fun registerJavaScriptClassInstance(instance: Any?): Any? = instance

    /** The host's call: module name, method id, arguments. */
    fun call(moduleName: String, methodId: Number, args: Array<Any?>): Any? {
        val dispatcher = dispatchers[moduleName] ?: throw UTSError("module $moduleName not registered")
        return dispatcher(methodId, args)
    }
}
