/*
 * Wraps a NativeInlineTextView bound into a native view container and forwards the view's height,
 * link, tap and error callbacks as container events. Construction needs the container's Android
 * activity. Without one, no view is made and an inlineerror event with no message is dispatched,
 * after which update, setActive and destroy do nothing. destroy disposes the view and drops the
 * reference, so later calls are also no-ops.
 */
package uts.sdk.modules.tinrecNativeRichText

import io.dcloud.uniappxv.runtime.UniNativeViewEvent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO

open class InlineTextInstanceImpl(options: InlineTextOptions) : InlineTextInstance {
    private var view: NativeInlineTextView? = null

    init {
        val activity = options.container.androidActivity
        val nativeView = if (activity == null) {
            null
        } else {
            // An unresolved resource path falls back to an empty string.
            NativeInlineTextView(activity, UTSAndroid.getResourcePath("/static/agent-files/web-source.png") ?: "").apply {
                setHeightCallback { value: Number ->
                    options.container.dispatchEvent(UniNativeViewEvent("inlineheight", _uO("height" to value)))
                }
                setLinkCallback { value: String ->
                    options.container.dispatchEvent(UniNativeViewEvent("inlinelink", _uO("href" to value)))
                }
                setTapCallback {
                    options.container.dispatchEvent(UniNativeViewEvent("inlinetap"))
                }
                setErrorCallback { value: String ->
                    options.container.dispatchEvent(UniNativeViewEvent("inlineerror", _uO("message" to value)))
                }
            }
        }
        if (nativeView == null) {
            options.container.dispatchEvent(UniNativeViewEvent("inlineerror"))
        } else {
            options.container.bindAndroidView(nativeView)
            view = nativeView
        }
    }

    override fun update(document: String) {
        view?.update(document)
    }

    override fun setActive(active: Boolean) {
        view?.setActive(active)
    }

    override fun destroy() {
        view?.dispose()
        view = null
    }
}
