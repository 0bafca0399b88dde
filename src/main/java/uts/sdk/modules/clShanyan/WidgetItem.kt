package uts.sdk.modules.clShanyan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class WidgetItem(
    open var scaleType: Number? = null,
    open var cornerRadius: Number? = null,
    open var widgetId: Number? = null,
    @JsonNotNull
    open var type: String,
    open var width: Number? = null,
    open var height: Number? = null,
    open var leftOffsetX: Number? = null,
    open var topOffsetY: Number? = null,
    open var rightOffsetX: Number? = null,
    open var bottomOffsetY: Number? = null,
    open var textContent: String? = null,
    open var textFont: Number? = null,
    open var textColor: String? = null,
    open var backgroundColor: String? = null,
    open var backgroundImgPath: String? = null,
    open var isFinish: Boolean? = null,
    open var callback: (() -> Unit)? = null,
    open var borderColor: String? = null,
    open var borderWidth: Number? = null,
    open var centerX: Number? = null,
    open var centerY: Number? = null
) : UTSObject()
