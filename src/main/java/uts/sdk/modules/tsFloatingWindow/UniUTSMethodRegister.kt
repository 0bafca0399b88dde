/*
 * Registers the ts-floatingWindow module with the UTS bridge, mapping method ids 0 to 5 in order
 * onto checkOverlayPermission, requestOverlayPermission, show, hide, updateText and isShowing.
 * Each branch checks the argument count first and throws a UTSError naming the method and the
 * count. It then casts the arguments to the types the target expects. An id outside 0 to 5 falls
 * through the when and throws a not-found error. Return values go back to the bridge unchanged,
 * with Unit returned for requestOverlayPermission.
 */
package uts.sdk.modules.tsFloatingWindow

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod("ts-floatingWindow",
                fun(methodId: Number, args: Array<Any?>): Any? {
                    when {
                        numberEquals(methodId, 0) -> {
                            // A method without parameters rejects any argument, so a call with one
                            // extra value throws rather than ignoring it.
                            if (args.size != 0) {
                                throw UTSError("checkOverlayPermission parameters length error, got ${args.size} parameters")
                            }
                            return checkOverlayPermission()
                        }
                        numberEquals(methodId, 1) -> {
                            if (args.size != 0) {
                                throw UTSError("requestOverlayPermission parameters length error, got ${args.size} parameters")
                            }
                            requestOverlayPermission()
                            // The handler must yield a value on every path, so Unit is returned
                            // after the permission request.
                            return Unit
                        }
                        numberEquals(methodId, 2) -> {
                            // show accepts 4 to 7 arguments, and any of fontSize, back or close
                            // left off the end is passed as null. translationMode and keepKeyboard
                            // must be non-null Booleans, or the cast throws.
                            when (args.size) {
                                4 -> {
                                    // With four arguments all three icon URLs are null, so show
                                    // passes no icon map to the manager.
                                    return show(args[0] as String?, args[1] as Boolean, args[2] as String?, args[3] as Boolean, null, null, null)
                                }
                                5 -> {
                                    return show(args[0] as String?, args[1] as Boolean, args[2] as String?, args[3] as Boolean, args[4] as String?, null, null)
                                }
                                6 -> {
                                    return show(args[0] as String?, args[1] as Boolean, args[2] as String?, args[3] as Boolean, args[4] as String?, args[5] as String?, null)
                                }
                                7 -> {
                                    // Seven arguments map one to one, in order, onto text,
                                    // translationMode, translation, keepKeyboard, fontSize, back
                                    // and close.
                                    return show(args[0] as String?, args[1] as Boolean, args[2] as String?, args[3] as Boolean, args[4] as String?, args[5] as String?, args[6] as String?)
                                }
                                else -> throw UTSError("show parameters length error, got ${args.size} parameters")
                            }
                        }
                        numberEquals(methodId, 3) -> {
                            if (args.size != 0) {
                                throw UTSError("hide parameters length error, got ${args.size} parameters")
                            }
                            return hide()
                        }
                        numberEquals(methodId, 4) -> {
                            // updateText accepts 1 or 2 arguments, and a missing translation is
                            // passed as null.
                            when (args.size) {
                                1 -> {
                                    // Text is cast to a non-null String here, so a null first
                                    // argument throws in the cast instead of reaching updateText.
                                    return updateText(args[0] as String, null)
                                }
                                2 -> {
                                    return updateText(args[0] as String, args[1] as String?)
                                }
                                else -> throw UTSError("updateText parameters length error, got ${args.size} parameters")
                            }
                        }
                        numberEquals(methodId, 5) -> {
                            if (args.size != 0) {
                                throw UTSError("isShowing parameters length error, got ${args.size} parameters")
                            }
                            return isShowing()
                        }
                    }
                    // The id is printed in base 10, so id 9 gives "methodId 9 not found in module
                    // ts-floatingWindow".
                    throw UTSError("methodId ${methodId.toString(10)} not found in module ts-floatingWindow")
                }
            )
        }
    }
}
