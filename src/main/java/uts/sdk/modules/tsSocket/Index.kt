/*
 * Helpers that coerce loosely typed values into numbers and strings and turn http(s) URLs into
 * ws(s) URLs.
 */
package uts.sdk.modules.tsSocket

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.isNaN
import io.dcloud.uts.parseFloat
import io.dcloud.uts.toString

fun readNumber(value: Any?, fallback: Number): Number {
    if (value == null) {
        return fallback
    }
    if (UTSAndroid.`typeof`(value) == "number") {
        return value as Number
    }
    val parsed = parseFloat(value.toString(10))
    if (isNaN(parsed)) {
        return fallback
    }
    return parsed
}

fun readString(value: Any?): String {
    if (value == null) {
        return ""
    }
    return value.toString(10)
}

fun normalizeSocketUrl(url: String): String {
    if (url.startsWith("https://")) {
        return "wss://" + url.substring(8)
    }
    if (url.startsWith("http://")) {
        return "ws://" + url.substring(7)
    }
    return url
}
