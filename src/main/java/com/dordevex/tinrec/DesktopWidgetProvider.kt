package com.dordevex.tinrec

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * The recording widget on the home screen: when the system updates it, it gets the current image
 * and a click that opens the app at the recorder.
 */
class DesktopWidgetProvider : AppWidgetProvider() {
	override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
		DesktopWidgetHelper.updateWidgetsWithViews(context, appWidgetManager, appWidgetIds, DesktopWidgetHelper.getImageUrl(context))
	}
}
