/*
 * Maps telephony call-state changes onto the recorder: ringing or off-hook begins a call
 * interruption, idle ends it, and other states are ignored.
 */
package com.dordevex.tinrec

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

internal class PhoneCallStateListener : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        when (state) {
            TelephonyManager.CALL_STATE_OFFHOOK,
            TelephonyManager.CALL_STATE_RINGING -> RecorderManager.beginCallInterruption()

            TelephonyManager.CALL_STATE_IDLE -> RecorderManager.endCallInterruption()

            else -> {}
        }
    }
}
