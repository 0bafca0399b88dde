// Stand-in for the uni-app x runtime's UniNativeViewEvent: a custom event that a native view
// dispatches on its <native-view> element, with its type and its detail object.
package io.dcloud.uniappxv.runtime

import io.dcloud.uts.UTSJSONObject

open class UniNativeViewEvent(val type: String, val detail: UTSJSONObject = UTSJSONObject())
