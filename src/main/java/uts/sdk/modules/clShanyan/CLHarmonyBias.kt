/*
 * Carries an optional horizontal and vertical Number, each null unless set.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.UTSObject

open class CLHarmonyBias(open var horizontal: Number? = null, open var vertical: Number? = null): UTSObject() {}
