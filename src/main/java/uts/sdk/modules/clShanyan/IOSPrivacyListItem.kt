/*
 * Holds one privacy entry as four required strings, each marked @JsonNotNull, so none may be left
 * null.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class IOSPrivacyListItem (@JsonNotNull open var decollator: kotlin.String, @JsonNotNull open var lastDecollator: kotlin.String, @JsonNotNull open var privacyName: kotlin.String, @JsonNotNull open var privacyURL: kotlin.String) : UTSObject() {}
