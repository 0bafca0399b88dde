// Stand-in for the one-key login SDK's extra agreement entry shown on the auth page.
package com.chuanglan.shanyan_sdk.tool

class ConfigPrivacyBean(val name: String, val url: String) {
    var color: Int? = null
        private set
    var midStr: String = ""
        private set

    fun setColor(color: Int) { this.color = color }

    fun setMidStr(midStr: String) { this.midStr = midStr }
}
