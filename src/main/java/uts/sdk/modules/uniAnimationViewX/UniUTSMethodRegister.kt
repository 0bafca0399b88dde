/*
 * Routes numbered calls that arrive through UTSBridge for the module "uni-animation-view-x" to the
 * animation-view code: two error factories, AnimationInstanceImpl, loadAnimation and
 * AnimationViewFailImpl. registerUTSMethod installs one lambda that picks a branch by numeric
 * methodId and casts the positional args to the expected Kotlin types. Each branch then returns a
 * plain value, returns Unit, or passes a newly built object to registerJavaScriptClassInstance and
 * returns that result. For instance methods and property accessors the receiver object comes in as
 * args[0], and the remaining entries are the real parameters. createUTSLoadAnimationOptions is the
 * helper the loadAnimation branch uses to turn its JSON argument into LoadAnimationOptions.
 */
package uts.sdk.modules.uniAnimationViewX

import io.dcloud.uniapp.UniError
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds no state; everything lives in the companion object, so callers use it without creating an
 * instance.
 */
open class UniUTSMethodRegister {
    companion object {
        /**
         * Builds LoadAnimationOptions by reading nine keys from the JSON object and casting each
         * one to its constructor parameter type.
         */
        fun createUTSLoadAnimationOptions(options: UTSJSONObject): LoadAnimationOptions
        {
            // Only action and repeatMode are cast to nullable types. A null or wrongly typed value
            // under any of the other seven keys makes its cast throw, for example a missing path
            // or a loop given as a string, so no options object is built.
            return LoadAnimationOptions(options.get("container") as UniNativeViewElement, options.get("renderer") as String, options.get("loop") as Boolean, options.get("autoplay") as Boolean, options.get("action") as String?, options.get("repeatMode") as String?, options.get("path") as String, options.get("width") as Number, options.get("height") as Number)
        }

        /**
         * Has to be called for the dispatcher to be installed with UTSBridge; each call
         * re-registers the same lambda under the same module name.
         */
        fun registerUTSMethod() {
            // The label l lets every branch leave the lambda with return@l. Any methodId matched
            // by no branch drops through the when and reaches the final throw.
            UTSBridge.registerUTSMethod("uni-animation-view-x") l@{ methodId, args ->
                when {
                    // methodId is compared with numberEquals, not ==, so the match is on numeric
                    // value rather than on the boxed Number type.
                    numberEquals(methodId, 0) -> {
                        if (args.size == 0) {
                            // With no arguments the factory is called with null. One argument is
                            // cast to a nullable String, so a JS null still passes.
                            return@l UTSBridge.registerJavaScriptClassInstance(createAnimationViewInvalidPathError(null))
                        } else if (args.size == 1) {
                            return@l UTSBridge.registerJavaScriptClassInstance(createAnimationViewInvalidPathError(args[0] as String?))
                        } else {
                            // This is a free function with no receiver, so args.size is reported
                            // as is. The instance-method branches subtract one for the receiver.
                            throw UTSError("createAnimationViewInvalidPathError parameters length error, got ${args.size} parameters")
                        }
                    }
                    // Takes exactly one argument, cast to a non-null String, so null here makes
                    // the cast throw.
                    numberEquals(methodId, 1) -> if (args.size == 1) {
                        return@l UTSBridge.registerJavaScriptClassInstance(createAnimationViewLottieError(args[0] as String))
                    } else {
                        throw UTSError("createAnimationViewLottieError parameters length error, got ${args.size} parameters")
                    }
                    // Constructor call: args[0] is the container view element and args[1] a
                    // Boolean. The new instance is registered so later calls can pass it back as
                    // args[0].
                    numberEquals(methodId, 2) -> if (args.size == 2) {
                        return@l UTSBridge.registerJavaScriptClassInstance(AnimationInstanceImpl(args[0] as UniNativeViewElement, args[1] as Boolean))
                    } else {
                        throw UTSError("AnimationInstanceImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                    // Property getters and setters do not check args.size. Too few arguments fail
                    // at the array access or cast, not with a UTSError.
                    numberEquals(methodId, 3) -> {
                        return@l ((args[0] as AnimationInstanceImpl).loop)
                    }
                    // A setter returns true rather than Unit once it has assigned the property.
                    numberEquals(methodId, 4) -> {
                        (args[0] as AnimationInstanceImpl).loop = args[1] as Boolean
                        return@l true
                    }
                    numberEquals(methodId, 5) -> {
                        return@l ((args[0] as AnimationInstanceImpl).currentFrame)
                    }
                    numberEquals(methodId, 6) -> {
                        return@l ((args[0] as AnimationInstanceImpl).totalFrames)
                    }
                    // A size of 2 means the receiver plus one callback. Called with no callback,
                    // args.size is 1 and the message reads "got 0 parameters".
                    numberEquals(methodId, 7) -> if (args.size == 2) {
                        // the native wrapper is cached on the callback so it is created only once
                        var fnJS = (args[1] as UTSCallback).fnJS
                        // The wrapper is built only on the first call; later calls with the same
                        // UTSCallback reuse the stored function object.
                        if (fnJS == null) {
                            val callback: () -> Unit = {
                                (args[1] as UTSCallback).invoke()
                            }
                            // The lambda forwards with no arguments, which matches the () -> Unit
                            // type that setEndedCallback expects.
                            fnJS = callback
                            (args[1] as UTSCallback).fnJS = fnJS
                        }
                        (args[0] as AnimationInstanceImpl).setEndedCallback(fnJS as () -> Unit)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setEndedCallback parameters length error, got ${args.size - 1} parameters")
                    }
                    // Same caching scheme as the ended callback, but the wrapper takes a UniError
                    // and forwards it to the JS callback as its single argument.
                    numberEquals(methodId, 8) -> if (args.size == 2) {
                        var fnJS = (args[1] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (UniError) -> Unit = { error ->
                                (args[1] as UTSCallback).invoke(error)
                            }
                            fnJS = callback
                            (args[1] as UTSCallback).fnJS = fnJS
                        }
                        (args[0] as AnimationInstanceImpl).setErrorCallback(fnJS as (UniError) -> Unit)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setErrorCallback parameters length error, got ${args.size - 1} parameters")
                    }
                    // Every void instance method from here on returns Unit after delegating to the
                    // receiver, and checks args.size as the number of real parameters plus one for
                    // the receiver.
                    numberEquals(methodId, 9) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).updateLoop(args[1] as Boolean)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.updateLoop parameters length error, got ${args.size - 1} parameters")
                    }
                    // Five entries: the receiver, then two Booleans and two Strings in the order
                    // setOptions declares them.
                    numberEquals(methodId, 10) -> if (args.size == 5) {
                        (args[0] as AnimationInstanceImpl).setOptions(args[1] as Boolean, args[2] as Boolean, args[3] as String, args[4] as String)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setOptions parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 11) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).setAutoplay(args[1] as Boolean)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setAutoplay parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 12) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).setAction(args[1] as String)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setAction parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 13) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).setRepeatMode(args[1] as String)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setRepeatMode parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 14) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).applyAction(args[1] as String)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.applyAction parameters length error, got ${args.size - 1} parameters")
                    }
                    // Only the receiver is passed, so args.size must be exactly 1; any extra
                    // argument is rejected, not ignored.
                    numberEquals(methodId, 15) -> if (args.size == 1) {
                        (args[0] as AnimationInstanceImpl).destroy()
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.destroy parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 16) -> if (args.size == 1) {
                        (args[0] as AnimationInstanceImpl).play()
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.play parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 17) -> if (args.size == 1) {
                        (args[0] as AnimationInstanceImpl).resume()
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.resume parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 18) -> if (args.size == 1) {
                        (args[0] as AnimationInstanceImpl).pause()
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.pause parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 19) -> if (args.size == 1) {
                        (args[0] as AnimationInstanceImpl).stop()
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.stop parameters length error, got ${args.size - 1} parameters")
                    }
                    // The target arrives as a Number with no integer conversion here, and the
                    // Boolean is passed on unchanged to goToAndStop.
                    numberEquals(methodId, 20) -> if (args.size == 3) {
                        (args[0] as AnimationInstanceImpl).goToAndStop(args[1] as Number, args[2] as Boolean)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.goToAndStop parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 21) -> if (args.size == 3) {
                        (args[0] as AnimationInstanceImpl).goToAndPlay(args[1] as Number, args[2] as Boolean)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.goToAndPlay parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 22) -> if (args.size == 2) {
                        (args[0] as AnimationInstanceImpl).setDirection(args[1] as Number)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.setDirection parameters length error, got ${args.size - 1} parameters")
                    }
                    // Receiver plus a String and two Numbers, for four entries in all. The
                    // _initLottieView branch below takes the same argument shape.
                    numberEquals(methodId, 23) -> if (args.size == 4) {
                        (args[0] as AnimationInstanceImpl).load(args[1] as String, args[2] as Number, args[3] as Number)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl.load parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 24) -> if (args.size == 4) {
                        (args[0] as AnimationInstanceImpl)._initLottieView(args[1] as String, args[2] as Number, args[3] as Number)
                        return@l Unit
                    } else {
                        throw UTSError("AnimationInstanceImpl._initLottieView parameters length error, got ${args.size - 1} parameters")
                    }
                    numberEquals(methodId, 25) -> if (args.size == 1) {
                        // The JSON object is first converted by createUTSLoadAnimationOptions, so
                        // a bad key throws before loadAnimation runs. The returned animation
                        // object is registered so later calls can pass it back as args[0].
                        return@l UTSBridge.registerJavaScriptClassInstance(loadAnimation(createUTSLoadAnimationOptions(args[0] as UTSJSONObject)))
                    } else {
                        throw UTSError("loadAnimation parameters length error, got ${args.size} parameters")
                    }
                    // Methods 26 to 28 serve AnimationViewFailImpl: reading and writing errCode,
                    // and its constructor.
                    numberEquals(methodId, 26) -> {
                        return@l ((args[0] as AnimationViewFailImpl).errCode)
                    }
                    // Any Number is accepted as the new errCode, and the setter returns true like
                    // the other property setters.
                    numberEquals(methodId, 27) -> {
                        (args[0] as AnimationViewFailImpl).errCode = args[1] as Number
                        return@l true
                    }
                    numberEquals(methodId, 28) -> if (args.size == 1) {
                        // The constructor takes a single Number, and the new object is registered
                        // before it is returned.
                        return@l UTSBridge.registerJavaScriptClassInstance(AnimationViewFailImpl(args[0] as Number))
                    } else {
                        throw UTSError("AnimationViewFailImpl.constructor parameters length error, got ${args.size} parameters")
                    }
                }
                // Only reached when no branch matched, because every branch above either returns
                // or throws. toString(10) writes the id in base 10, so an unknown id of 42 gives
                // "methodId 42 not found in module uni-animation-view-x".
                throw UTSError("methodId ${methodId.toString(10)} not found in module uni-animation-view-x")
            }
        }
    }
}
