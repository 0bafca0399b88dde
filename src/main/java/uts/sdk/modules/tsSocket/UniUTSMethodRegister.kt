/*
 * Registers a handler under the module name "ts-socket" that turns numeric method ids sent from
 * the script side into NativeSocketTask calls. Id 0 builds a task and registers it as a script
 * class instance. Ids 1 to 9 expect that task in args[0], followed by the real parameters, and
 * call start, the four listener setters, the two send methods, close and destroy. A wrong argument
 * count or an unknown id throws UTSError instead of returning.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister
{
  companion object {
      /**
       * Only once this runs does the bridge know the handler, and it returns whatever
       * UTSBridge.registerUTSMethod returns.
       */
      fun registerUTSMethod()
      {
          return UTSBridge.registerUTSMethod("ts-socket") { methodId: Number, args: Array<Any?> ->
              if (numberEquals(methodId, 0)) {
                  if(args.size == 0) {
                      return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(NativeSocketTask())
                  } else {
                      throw UTSError("NativeSocketTask.constructor parameters length error, got " + args.size + " parameters")
                  }
              }
              if (numberEquals(methodId, 1)) {
                  // Size 5 means the receiver plus four parameters. A wrongly typed argument fails
                  // at the cast with ClassCastException, not with UTSError.
                  if(args.size == 5) {
                      return@registerUTSMethod (args.get(0) as NativeSocketTask).start(args.get(1) as String
                      , args.get(2) as String
                      , args.get(3) as String
                      , args.get(4) as Number)
                  } else {
                      // One is subtracted so the receiver is not counted; for example, args of
                      // size 4 reports "got 3 parameters".
                      throw UTSError("NativeSocketTask.start parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 2)) {
                  if(args.size == 2) {
                      val task = args.get(0) as NativeSocketTask
                      // Reuse the wrapper cached on the callback so the same JS function maps to the same listener
                      var fnJS = (args.get(1) as UTSCallback).fnJS
                      if (fnJS == null) {
                          // The wrapper forwards each result to UTSCallback.invoke, and its
                          // parameter type sets the result type the task receives. Caching it on
                          // fnJS means a later call with the same callback reuses the same
                          // wrapper.
                          fnJS = fun(result: OnSocketOpenCallbackResult){ (args.get(1) as UTSCallback).invoke(result) }
                          (args.get(1) as UTSCallback).fnJS = fnJS
                      }
                      // fnJS is stored untyped on the callback, so it is cast back to the listener
                      // type that onOpen takes.
                      task.onOpen(fnJS as (result: OnSocketOpenCallbackResult) -> Unit)
                      // Listener setters send Unit back to the bridge rather than any value from
                      // the task.
                      return@registerUTSMethod Unit
                  } else {
                      throw UTSError("NativeSocketTask.onOpen parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 3)) {
                  if(args.size == 2) {
                      val task = args.get(0) as NativeSocketTask
                      // Same cache-or-wrap pattern as id 2, but the wrapper is typed for close
                      // results.
                      var fnJS = (args.get(1) as UTSCallback).fnJS
                      if (fnJS == null) {
                          fnJS = fun(result: OnSocketCloseCallbackResult){ (args.get(1) as UTSCallback).invoke(result) }
                          (args.get(1) as UTSCallback).fnJS = fnJS
                      }
                      task.onClose(fnJS as (result: OnSocketCloseCallbackResult) -> Unit)
                      return@registerUTSMethod Unit
                  } else {
                      throw UTSError("NativeSocketTask.onClose parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 4)) {
                  if(args.size == 2) {
                      val task = args.get(0) as NativeSocketTask
                      // Same cache-or-wrap pattern, typed for error results.
                      var fnJS = (args.get(1) as UTSCallback).fnJS
                      if (fnJS == null) {
                          fnJS = fun(result: OnSocketErrorCallbackResult){ (args.get(1) as UTSCallback).invoke(result) }
                          (args.get(1) as UTSCallback).fnJS = fnJS
                      }
                      task.onError(fnJS as (result: OnSocketErrorCallbackResult) -> Unit)
                      return@registerUTSMethod Unit
                  } else {
                      throw UTSError("NativeSocketTask.onError parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 5)) {
                  if(args.size == 2) {
                      val task = args.get(0) as NativeSocketTask
                      // Same cache-or-wrap pattern, typed for message results.
                      var fnJS = (args.get(1) as UTSCallback).fnJS
                      if (fnJS == null) {
                          fnJS = fun(result: OnSocketMessageCallbackResult){ (args.get(1) as UTSCallback).invoke(result) }
                          (args.get(1) as UTSCallback).fnJS = fnJS
                      }
                      task.onMessage(fnJS as (result: OnSocketMessageCallbackResult) -> Unit)
                      return@registerUTSMethod Unit
                  } else {
                      throw UTSError("NativeSocketTask.onMessage parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 6)) {
                  if(args.size == 2) {
                      // Whatever sendText returns goes straight back to the caller.
                      return@registerUTSMethod (args.get(0) as NativeSocketTask).sendText(args.get(1) as String)
                  } else {
                      throw UTSError("NativeSocketTask.sendText parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 7)) {
                  if(args.size == 2) {
                      // The binary payload must arrive as an ArrayBuffer for this cast to pass.
                      return@registerUTSMethod (args.get(0) as NativeSocketTask).sendBinary(args.get(1) as ArrayBuffer)
                  } else {
                      throw UTSError("NativeSocketTask.sendBinary parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 8)) {
                  if(args.size == 3) {
                      // close takes the receiver, a numeric code and a reason string, three
                      // entries in all.
                      return@registerUTSMethod (args.get(0) as NativeSocketTask).close(args.get(1) as Number
                      , args.get(2) as String)
                  } else {
                      throw UTSError("NativeSocketTask.close parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              if (numberEquals(methodId, 9)) {
                  // destroy needs only the receiver, so args must hold exactly one entry.
                  if(args.size == 1) {
                      (args.get(0) as NativeSocketTask).destroy()
                      return@registerUTSMethod Unit
                  } else {
                      throw UTSError("NativeSocketTask.destroy parameters length error, got " + (args.size - 1) + " parameters")
                  }
              }
              // This is reached only when no branch matched. The id is formatted in base 10, so id
              // 10 gives "methodId 10 not found in module ts-socket".
              throw UTSError("methodId " + methodId.toString(10) + " not found in module ts-socket")
          }
      }
  }
}
