/*
 * Registers the ts-calendar module's two methods with UTSBridge and turns the untyped JSON
 * arguments coming from script into typed option objects. The bridge hands the registered lambda a
 * numeric method id and an argument array: id 0 builds AddOptions and calls calendarAdd, and id 1
 * builds DeleteOptions and calls calendarDelete. Each options builder first converts the nested
 * "params" object, then wraps the success, fail and complete callbacks as Kotlin functions.
 */
package uts.sdk.modules.tsCalendar

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * Reads the keys params, success, fail and complete; a value of the wrong type makes its
         * cast throw. Because each wrapper is stored in fnJS, later calls with the same callback
         * object reuse the same function instance.
         */
        fun createUTSAddOptions(options: UTSJSONObject): AddOptions {
            val params = createUTSAddParams(options.get("params") as UTSJSONObject)
            // Reuse the native function cached on each callback, creating and caching it on first use
            var success: Any? = (options.get("success") as UTSCallback).fnJS
            if (success == null) {
                // The wrapper passes the Results object to the script callback unchanged.
                success = fun(_success: Results) {
                    (options.get("success") as UTSCallback).invoke(_success)
                }
                (options.get("success") as UTSCallback).fnJS = success
            }
            var fail: Any? = (options.get("fail") as UTSCallback).fnJS
            if (fail == null) {
                fail = fun(_fail: Results) {
                    (options.get("fail") as UTSCallback).invoke(_fail)
                }
                (options.get("fail") as UTSCallback).fnJS = fail
            }
            var complete: Any? = (options.get("complete") as UTSCallback).fnJS
            if (complete == null) {
                // The complete callback takes no arguments, so it is invoked with none.
                complete = fun() {
                    (options.get("complete") as UTSCallback).invoke()
                }
                (options.get("complete") as UTSCallback).fnJS = complete
            }
            // fnJS is typed Any?, so the cached values are cast back to function types, and the
            // Results parameter type is not checked at runtime.
            @Suppress("UNCHECKED_CAST")
            return AddOptions(params, success as (Results) -> Unit, fail as (Results) -> Unit, complete as () -> Unit)
        }
        /**
         * name and title must be strings, location and notes may be null, and dtstart, dtend and
         * reminder must be numbers; a null or wrongly typed value for a non-null field makes its
         * cast throw.
         */
        fun createUTSAddParams(options: UTSJSONObject): AddParams {
            return AddParams(options.get("name") as String, options.get("title") as String, options.get("location") as String?, options.get("notes") as String?, options.get("dtstart") as Number, options.get("dtend") as Number, options.get("reminder") as Number)
        }
        /**
         * Uses the same callback caching as the add builder; only the params type differs.
         */
        fun createUTSDeleteOptions(options: UTSJSONObject): DeleteOptions {
            val params = createUTSDeleteParams(options.get("params") as UTSJSONObject)
            // Reuse the native function cached on each callback, creating and caching it on first use
            var success: Any? = (options.get("success") as UTSCallback).fnJS
            if (success == null) {
                success = fun(_success: Results) {
                    (options.get("success") as UTSCallback).invoke(_success)
                }
                (options.get("success") as UTSCallback).fnJS = success
            }
            var fail: Any? = (options.get("fail") as UTSCallback).fnJS
            if (fail == null) {
                fail = fun(_fail: Results) {
                    (options.get("fail") as UTSCallback).invoke(_fail)
                }
                (options.get("fail") as UTSCallback).fnJS = fail
            }
            var complete: Any? = (options.get("complete") as UTSCallback).fnJS
            if (complete == null) {
                complete = fun() {
                    (options.get("complete") as UTSCallback).invoke()
                }
                (options.get("complete") as UTSCallback).fnJS = complete
            }
            @Suppress("UNCHECKED_CAST")
            return DeleteOptions(params, success as (Results) -> Unit, fail as (Results) -> Unit, complete as () -> Unit)
        }
        /**
         * Only title is read, so any other keys in params are ignored.
         */
        fun createUTSDeleteParams(options: UTSJSONObject): DeleteParams {
            return DeleteParams(options.get("title") as String)
        }
        fun registerUTSMethod() {
            // The lambda's return value is whatever calendarAdd or calendarDelete returns.
            UTSBridge.registerUTSMethod("ts-calendar", { methodId, _args ->
                if (numberEquals(methodId, 0)) {
                    // Each method takes exactly one options object, and any other count throws
                    // before any conversion happens.
                    if (_args.size != 1) {
                        throw UTSError("calendarAdd parameters length error, got " + _args.size + " parameters")
                    }
                    return@registerUTSMethod calendarAdd(this.createUTSAddOptions(_args[0] as UTSJSONObject))
                } else if (numberEquals(methodId, 1)) {
                    if (_args.size != 1) {
                        throw UTSError("calendarDelete parameters length error, got " + _args.size + " parameters")
                    }
                    return@registerUTSMethod calendarDelete(this.createUTSDeleteOptions(_args[0] as UTSJSONObject))
                } else {
                    // Any other id throws, with the id written in base 10 in the message.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-calendar")
                }
            })
        }
    }
}
