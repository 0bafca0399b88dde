package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class CLHarmonyAlignRuleOption : UTSObject()
