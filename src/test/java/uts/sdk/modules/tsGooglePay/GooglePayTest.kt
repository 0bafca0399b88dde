/*
 * Tests of the billing module through Host.call: 0 initialises it, 1 queries products, 2 and 3
 * pay, 5 consumes, 6 acknowledges, 7 queries purchases, and 4 and 8 report not implemented.
 * GooglePayHelper keeps its client, pending callbacks and product cache in static fields, so every
 * test first resets them through reflection. call() passes the options together with a callback
 * and then runs the main looper, so that billing answers posted to it reach the callback before
 * results are read. PayingStore subclasses BillingClient to complete a purchase, which lets the
 * paid path run.
 */
package uts.sdk.modules.tsGooglePay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Host

@RunWith(RobolectricTestRunner::class)
class GooglePayTest {
    private val host = Host()

    /**
     * The fields are read and written with a null receiver, so they must be static.
     */
    private fun field(name: String) = GooglePayHelper::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Before
    fun freshHelper() {
        // A null client forces the next call to initialise again; this is also what lets a call
        // before init start setup itself.
        field("billingClient").set(null, null)
        field("pendingPayCallback").set(null, null)
        field("pendingInitCallback").set(null, null)
        (field("productDetailsCache").get(null) as MutableMap<*, *>).clear()
    }

    /** Calls a method and runs the main looper; gives the results that the callback got. */
    private fun call(id: Int, vararg options: Pair<String, Any?>, idle: Boolean = true): List<GtCommonResult> {
        val got = ArrayList<GtCommonResult>()
        host.call("ts-google-pay", id, _uO(*options), UTSCallback("cb") { got += it[0] as GtCommonResult })
        // With idle false the posted work stays queued, so the tests can overlap calls with setup
        // or with a running payment.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun one(id: Int, vararg options: Pair<String, Any?>) = call(id, *options).single()

    private fun ids(result: GtCommonResult) = (result.data as List<*>).map { (it as UTSJSONObject)["productId"] }

    @Test
    fun initThenQuerySkuDescribesCatalogProductsOnly() {
        assertEquals(200, one(0).code)
        // inapp is given as a list and subs as a JSON string; the unknown id is dropped, and only
        // catalogue products are described.
        val sku = one(1, "inapp" to listOf("tinrec_pro_lifetime", "no_such_item"), "subs" to "[\"tinrec_pro_monthly\"]")
        assertEquals(listOf("tinrec_pro_lifetime", "tinrec_pro_monthly"), ids(sku))
        assertEquals("$9.99", ((sku.data as List<*>)[0] as UTSJSONObject).getJSON("oneTimePurchaseOfferDetails")!!["formattedPrice"])
    }

    @Test
    fun payAndPayAllEndCancelledByTheUser() {
        for (id in listOf(2, 3)) {
            val result = one(id, "productId" to "tinrec_pro_monthly", "accountId" to "u1")
            assertEquals(listOf(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled"), listOf(result.code, result.msg))
        }
        // An unknown product fails with ITEM_UNAVAILABLE.
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, one(2, "productId" to "no_such_item").code)
    }

    @Test
    fun updateSubsAndInAppMessagesAnswerNotImplemented() {
        assertEquals("updateSubs not implemented", one(4, "productId" to "tinrec_pro_monthly").msg)
        assertEquals(-2, one(8).code)
    }

    @Test
    fun consumeAndAcknowledgeFailForTokensTheStoreDoesNotKnowOrMissing() {
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, one(5, "purchaseToken" to "t1").code)
        // Method 6 reads the token from originalJson; an "original" value that cannot be parsed
        // counts as no token.
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, one(6, "originalJson" to "{\"purchaseToken\":\"t1\"}").code)
        assertEquals("purchaseToken required", one(5).msg)
        assertEquals("purchaseToken required", one(6, "original" to "not json").msg)
    }

    @Test
    fun queryPurchasesFindsNone() {
        val result = one(7, "productType" to "subs")
        assertEquals(listOf(200, emptyList<Any>()), listOf(result.code, result.data))
    }

    @Test
    fun aCallBeforeInitInitsFirstAndReportsItsFailure() {
        // With no activity, init fails with -1, and the query reports that failure; once the
        // activity is back, the next query initialises and succeeds.
        UTSAndroid.activity = null
        assertEquals(listOf(-1, "Activity unavailable"), one(1, "inapp" to "tinrec_pro_lifetime").let { listOf(it.code, it.msg) })
        UTSAndroid.activity = host.activity
        assertEquals(listOf("tinrec_pro_lifetime"), ids(one(1, "inapp" to "tinrec_pro_lifetime")))
    }

    @Test
    fun twoCallsBeforeSetupFinishesAreBothAnswered() {
        // The first query is queued without running the looper, and the second call's idle then
        // answers both in the order they were made.
        val first = call(1, "inapp" to "tinrec_pro_lifetime", idle = false)
        val second = call(1, "subs" to "tinrec_pro_monthly")
        assertEquals(listOf(200, 200), (first + second).map { it.code })
        assertEquals(listOf(listOf("tinrec_pro_lifetime"), listOf("tinrec_pro_monthly")), (first + second).map { ids(it) })
    }

    @Test
    fun emptyProductListsAndMissingOfferTokensAreCallerErrors() {
        // Empty and null ids are ignored, and "[" is not valid JSON, so no product id is left.
        assertEquals("Product ids empty", one(1, "inapp" to listOf("", null), "subs" to "[").msg)
        @Suppress("UNCHECKED_CAST")
        (field("productDetailsCache").get(null) as MutableMap<String, ProductDetails>)["old_subs"] =
            ProductDetails("old_subs", "subs", "Old", "", null, emptyList())
        assertEquals("Subscription offerToken missing for old_subs", one(2, "productId" to "old_subs").msg)
    }

    @Test
    fun aSecondPaymentWhileOneRunsIsRefused() {
        one(1, "inapp" to "tinrec_pro_lifetime")
        // The first payment stays pending because the looper is not run; the second is refused,
        // and its idle then delivers the first one's cancellation.
        val first = call(2, "productId" to "tinrec_pro_lifetime", idle = false)
        assertEquals("Another payment is in progress", one(2, "productId" to "tinrec_pro_lifetime").msg)
        assertEquals(listOf(BillingClient.BillingResponseCode.USER_CANCELED), first.map { it.code })
    }

    /** The store with a user who pays: test code only. */
    class PayingStore(context: Context, listener: PurchasesUpdatedListener) : BillingClient(context, listener) {
        /**
         * Marking the client ready lets the helper use it without connecting.
         */
        init { isReady = true }

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            val product = params.productDetailsParamsList[0].productDetails.productId
            // The purchase JSON carries token "token-<productId>" and the account id taken from
            // the flow parameters.
            val purchase = Purchase(JSONObject().put("purchaseToken", "token-$product").put("orderId", "GPA.1")
                .put("productIds", org.json.JSONArray(listOf(product))).put("obfuscatedAccountId", params.obfuscatedAccountId).toString(), "signed")
            // Adding to owned lets the purchase query find it and lets it be consumed once.
            owned += purchase
            // The update is posted to the main looper, so it arrives during idle, after
            // launchBillingFlow has returned OK.
            Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
            return BillingResult(BillingResponseCode.OK)
        }
    }

    @Test
    fun aPaidPurchaseComesBackAndIsConsumedOnce() {
        field("billingClient").set(null, PayingStore(host.application, field("purchasesUpdatedListener").get(null) as PurchasesUpdatedListener))
        val paid = one(3, "productId" to "tinrec_pro_lifetime", "accountId" to "user@example.com")
        val purchase = (paid.data as List<*>).single() as UTSJSONObject
        assertEquals(listOf(200, "token-tinrec_pro_lifetime"), listOf(paid.code, purchase["purchaseToken"]))
        assertEquals("userexample.com", purchase.getJSON("accountIdentifiers")!!["obfuscatedAccountId"])
        assertEquals(1, (one(7).data as List<*>).size)
        assertEquals(200, one(5, "purchaseToken" to "token-tinrec_pro_lifetime").code)
        // Once consumed, the token is no longer owned, so a second consume fails with
        // ITEM_NOT_OWNED.
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, one(5, "purchaseToken" to "token-tinrec_pro_lifetime").code)
    }
}
