package uts.sdk.modules.tsVibrate

import io.dcloud.uts.UTSObject

/**
 * Whether the vibration ran, with a message that says why when it did not.
 */
open class VibrateResult(
    var success: Boolean,
    var message: String
) : UTSObject()
