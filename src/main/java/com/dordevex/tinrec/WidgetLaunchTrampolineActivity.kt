/*
 * Handles a widget tap by saving its launch target, then starting the app's launcher activity with
 * the same target and finishing itself.
 */
package com.dordevex.tinrec

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Stores the widget launch target and forwards to the app's launcher Activity.
 */
class WidgetLaunchTrampolineActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val deliveredTarget = intent?.getStringExtra("widget_launch_target")
    // A missing or blank target is neither stored nor forwarded, but the app is still launched.
    if (!deliveredTarget.isNullOrBlank()) {
      DesktopWidgetHelper.setLaunchTarget(applicationContext, deliveredTarget)
    }

    val launchIntent =
      packageManager.getLaunchIntentForPackage(packageName)
        ?: Intent(Intent.ACTION_MAIN).apply {
          addCategory(Intent.CATEGORY_LAUNCHER)
          setPackage(packageName)
        }

    if (!deliveredTarget.isNullOrBlank()) {
      launchIntent.putExtra("widget_launch_target", deliveredTarget)
    }
    // SINGLE_TOP reuses an instance already on top, so the extra arrives through onNewIntent
    // rather than a new activity.
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(launchIntent)
    finish()
  }
}
