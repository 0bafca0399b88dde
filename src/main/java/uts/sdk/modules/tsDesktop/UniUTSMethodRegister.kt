/*
 * Translates numbered calls from the script side into calls on the desktop widget functions of
 * module ts-desktop. registerUTSMethod installs one handler with UTSBridge. For each call the
 * handler matches the numeric method id and checks the argument count. Where the target takes an
 * options object, it turns the raw UTSJSONObject into a typed options instance with one of the
 * createUTS builders. Those builders wrap each script callback in a Kotlin function and store it
 * on the callback's fnJS field, so the same callback object yields the same function on later
 * conversions.
 */
package uts.sdk.modules.tsDesktop

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

class UniUTSMethodRegister {
    companion object {
        /**
         * Builds the options for both addWidget and addImportWidget. Every key is optional, so an
         * empty object gives options with all three callbacks null.
         */
        fun createUTSAddWidgetOptions(options: UTSJSONObject): AddWidgetOptions {
            // Stays null when the key is absent or holds null, and both cases are handled the
            // same.
            var successRef: Function1<AddWidgetResult, Unit>? = null;
            if (options.hasOwnProperty("success")) {
                if (options["success"] != null) {
                    val fn = options["success"] as UTSCallback;
                    // The wrapper is created once per callback object and kept in fnJS, so
                    // converting the same callback again reuses that function instead of making a
                    // new one.
                    if (fn.fnJS == null) {
                        // When called, the wrapper looks up options["success"] again rather than
                        // using fn, and forwards the result to that script callback.
                        fn.fnJS = fun(result: AddWidgetResult) {
                            (options["success"] as UTSCallback).invoke(result);
                        }
                    }
                    // The cast is unchecked for the parameter type, so this relies on fnJS holding
                    // a one-argument function.
                    successRef = fn.fnJS as ((AddWidgetResult) -> Unit)
                }
            }
            // The fail callback takes a DesktopWidgetFail, the same type in all three builders.
            var failRef: Function1<DesktopWidgetFail, Unit>? = null;
            if (options.hasOwnProperty("fail")) {
                if (options["fail"] != null) {
                    val fn = options["fail"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(fail: DesktopWidgetFail) {
                            (options["fail"] as UTSCallback).invoke(fail);
                        }
                    }
                    failRef = fn.fnJS as ((DesktopWidgetFail) -> Unit)
                }
            }
            // complete takes Any?, so the wrapper forwards whatever value it is given, including
            // null.
            var completeRef: Function1<Any?, Unit>? = null;
            if (options.hasOwnProperty("complete")) {
                if (options["complete"] != null) {
                    val fn = options["complete"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(_obj: Any?) {
                            (options["complete"] as UTSCallback).invoke(_obj);
                        }
                    }
                    completeRef = fn.fnJS as ((Any?) -> Unit)
                }
            }
            // Named arguments map each reference to its field, and a null reference leaves that
            // callback unset.
            return AddWidgetOptions(success = successRef, fail = failRef, complete = completeRef);
        }
        /**
         * Uses the same callback handling as the add builder, plus the required imageUrl.
         */
        fun createUTSUpdateImportWidgetImageOptions(options: UTSJSONObject): UpdateImportWidgetImageOptions {
            // imageUrl is mandatory: if it is missing, null or not a String, this cast throws
            // before any callback is wrapped.
            var imageUrlRef: String = options["imageUrl"] as String;
            var successRef: Function1<UpdateWidgetImageResult, Unit>? = null;
            if (options.hasOwnProperty("success")) {
                if (options["success"] != null) {
                    val fn = options["success"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(result: UpdateWidgetImageResult) {
                            (options["success"] as UTSCallback).invoke(result);
                        }
                    }
                    successRef = fn.fnJS as ((UpdateWidgetImageResult) -> Unit)
                }
            }
            var failRef: Function1<DesktopWidgetFail, Unit>? = null;
            if (options.hasOwnProperty("fail")) {
                if (options["fail"] != null) {
                    val fn = options["fail"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(fail: DesktopWidgetFail) {
                            (options["fail"] as UTSCallback).invoke(fail);
                        }
                    }
                    failRef = fn.fnJS as ((DesktopWidgetFail) -> Unit)
                }
            }
            var completeRef: Function1<Any?, Unit>? = null;
            if (options.hasOwnProperty("complete")) {
                if (options["complete"] != null) {
                    val fn = options["complete"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(_obj: Any?) {
                            (options["complete"] as UTSCallback).invoke(_obj);
                        }
                    }
                    completeRef = fn.fnJS as ((Any?) -> Unit)
                }
            }
            return UpdateImportWidgetImageOptions(imageUrl = imageUrlRef, success = successRef, fail = failRef, complete = completeRef);
        }
        /**
         * Follows the same steps as the import variant and differs only in returning
         * UpdateWidgetImageOptions.
         */
        fun createUTSUpdateWidgetImageOptions(options: UTSJSONObject): UpdateWidgetImageOptions {
            var imageUrlRef: String = options["imageUrl"] as String;
            var successRef: Function1<UpdateWidgetImageResult, Unit>? = null;
            if (options.hasOwnProperty("success")) {
                if (options["success"] != null) {
                    val fn = options["success"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(result: UpdateWidgetImageResult) {
                            (options["success"] as UTSCallback).invoke(result);
                        }
                    }
                    successRef = fn.fnJS as ((UpdateWidgetImageResult) -> Unit)
                }
            }
            var failRef: Function1<DesktopWidgetFail, Unit>? = null;
            if (options.hasOwnProperty("fail")) {
                if (options["fail"] != null) {
                    val fn = options["fail"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(fail: DesktopWidgetFail) {
                            (options["fail"] as UTSCallback).invoke(fail);
                        }
                    }
                    failRef = fn.fnJS as ((DesktopWidgetFail) -> Unit)
                }
            }
            var completeRef: Function1<Any?, Unit>? = null;
            if (options.hasOwnProperty("complete")) {
                if (options["complete"] != null) {
                    val fn = options["complete"] as UTSCallback;
                    if (fn.fnJS == null) {
                        fn.fnJS = fun(_obj: Any?) {
                            (options["complete"] as UTSCallback).invoke(_obj);
                        }
                    }
                    completeRef = fn.fnJS as ((Any?) -> Unit)
                }
            }
            return UpdateWidgetImageOptions(imageUrl = imageUrlRef, success = successRef, fail = failRef, complete = completeRef);
        }

        /**
         * Registers a single handler for module ts-desktop that routes by methodId. Id 0 goes to
         * addWidget, 1 to updateWidgetImage, 2 to updateImportWidgetImage and 3 to
         * addImportWidget. Ids 4 to 9 go to the launch target and scheme accessors, and 10 goes to
         * refreshWidgetClickBindings.
         */
        fun registerUTSMethod() {
            // Each id branch either returns or throws, so at most one branch runs per call.
            // Falling through all of them reaches the final error.
            UTSBridge.registerUTSMethod("ts-desktop", fun (methodId: Number, params: Array<Any?>): Any? {
                if (numberEquals(methodId, 0)) {
                    // run is inline, so a return inside it leaves the whole handler function, not
                    // just the block.
                    run {
                        when (params.size) {
                            // With no arguments the target receives null options.
                            0 -> {
                                return addWidget(null);
                            }
                            1 -> {
                                // A single explicit null argument also gives null options, and a
                                // non-null value that is not a UTSJSONObject makes the cast throw.
                                // Example: params of size 2 falls to the else branch and throws
                                // with "got 2 parameters".
                                return addWidget(if (params[0] != null) { createUTSAddWidgetOptions(params[0] as UTSJSONObject) } else { null });
                            }
                            else -> throw UTSError("addWidget parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                if (numberEquals(methodId, 1)) {
                    run {
                        when (params.size) {
                            0 -> {
                                return updateWidgetImage(null);
                            }
                            1 -> {
                                // methodId 1 uses the non-import builder, whose type matches
                                // updateWidgetImage's options.
                                return updateWidgetImage(if (params[0] != null) { createUTSUpdateWidgetImageOptions(params[0] as UTSJSONObject) } else { null });
                            }
                            else -> throw UTSError("updateWidgetImage parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                if (numberEquals(methodId, 2)) {
                    run {
                        when (params.size) {
                            0 -> {
                                return updateImportWidgetImage(null);
                            }
                            1 -> {
                                return updateImportWidgetImage(if (params[0] != null) { createUTSUpdateImportWidgetImageOptions(params[0] as UTSJSONObject) } else { null });
                            }
                            else -> throw UTSError("updateImportWidgetImage parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                if (numberEquals(methodId, 3)) {
                    run {
                        when (params.size) {
                            0 -> {
                                return addImportWidget(null);
                            }
                            1 -> {
                                // addImportWidget shares createUTSAddWidgetOptions with addWidget,
                                // so both read the same option keys.
                                return addImportWidget(if (params[0] != null) { createUTSAddWidgetOptions(params[0] as UTSJSONObject) } else { null });
                            }
                            else -> throw UTSError("addImportWidget parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                if (numberEquals(methodId, 4)) {
                    // Ids 4 to 9 take no arguments. Any argument, even null, counts toward the
                    // size and triggers the error.
                    if (params.size != 0) {
                        throw UTSError("peekWidgetLaunchTarget parameters length error, got " + params.size + " parameters")
                    }
                    return peekWidgetLaunchTarget();
                }
                if (numberEquals(methodId, 5)) {
                    if (params.size != 0) {
                        throw UTSError("getWidgetLaunchTarget parameters length error, got " + params.size + " parameters")
                    }
                    return getWidgetLaunchTarget();
                }
                if (numberEquals(methodId, 6)) {
                    if (params.size != 0) {
                        throw UTSError("clearWidgetLaunchReturned parameters length error, got " + params.size + " parameters")
                    }
                    return clearWidgetLaunchReturned();
                }
                if (numberEquals(methodId, 7)) {
                    if (params.size != 0) {
                        throw UTSError("peekLaunchScheme parameters length error, got " + params.size + " parameters")
                    }
                    return peekLaunchScheme();
                }
                if (numberEquals(methodId, 8)) {
                    if (params.size != 0) {
                        throw UTSError("getLaunchScheme parameters length error, got " + params.size + " parameters")
                    }
                    return getLaunchScheme();
                }
                if (numberEquals(methodId, 9)) {
                    if (params.size != 0) {
                        throw UTSError("clearLaunchScheme parameters length error, got " + params.size + " parameters")
                    }
                    return clearLaunchScheme();
                }
                if (numberEquals(methodId, 10)) {
                    run {
                        when (params.size) {
                            0 -> {
                                return refreshWidgetClickBindings(null);
                            }
                            1 -> {
                                // The argument is passed through as a nullable String. A
                                // non-string value makes the cast throw, while null and no
                                // argument both pass null.
                                return refreshWidgetClickBindings(params[0] as String?);
                            }
                            else -> throw UTSError("refreshWidgetClickBindings parameters length error, got " + params.size + " parameters")
                        }
                    }
                }
                // Reached only for ids outside 0 to 10. toString(10) prints the id in base 10 in
                // the message.
                throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-desktop")
            }
);
        }
    }
}
