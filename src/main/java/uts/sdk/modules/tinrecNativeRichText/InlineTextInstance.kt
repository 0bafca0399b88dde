/*
 * Contract for a native inline text handle: feed a document string, toggle activity, destroy.
 */
package uts.sdk.modules.tinrecNativeRichText

interface InlineTextInstance {
    fun update(document: String)

    fun setActive(active: Boolean)

    fun destroy()
}
