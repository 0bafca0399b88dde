/*
 * Public entry points: one builds an InlineTextInstanceImpl from options, the other always reports
 * true.
 */
package uts.sdk.modules.tinrecNativeRichText

fun createNativeInlineText(options: InlineTextOptions): InlineTextInstance {
    return InlineTextInstanceImpl(options)
}

fun nativeInlineTextAvailable(): Boolean {
    return true
}
