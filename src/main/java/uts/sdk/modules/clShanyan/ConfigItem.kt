package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ConfigItem(
    open var baseUIConfig: BaseUIConfig? = null,
    open var widgetsConfig: UTSArray<((Any) -> Unit)>? = null
) : UTSObject()
