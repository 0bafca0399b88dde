/*
 * Holds the wording of an agreement confirmation as twelve required strings, each marked
 * @JsonNotNull, so none can be null. Besides its labels, it pairs a title with a URL for the
 * service, privacy and operator documents.
 */
package uts.sdk.modules.clShanyan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShanYanAgreementConfirm (@JsonNotNull open var title: kotlin.String, @JsonNotNull open var message: kotlin.String, @JsonNotNull open var rejectText: kotlin.String, @JsonNotNull open var acceptText: kotlin.String, @JsonNotNull open var policyIntro: kotlin.String, @JsonNotNull open var policyJoin: kotlin.String, @JsonNotNull open var serviceTitle: kotlin.String, @JsonNotNull open var serviceUrl: kotlin.String, @JsonNotNull open var privacyTitle: kotlin.String, @JsonNotNull open var privacyUrl: kotlin.String, @JsonNotNull open var operatorTitle: kotlin.String, @JsonNotNull open var operatorUrl: kotlin.String) : UTSObject() {}
