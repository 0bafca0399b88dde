// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
// rebuilt: only the members that GooglePayHelper calls. It answers unpaid: it connects, describes
// the products of catalog.json beside it (others come back unfetched), a purchase flow ends cancelled
// by the user, no purchase exists, and consuming or acknowledging an unknown token fails.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

open class BillingClient protected constructor(protected val context: Context, protected val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * The argument is ignored and pending purchases change nothing here; the Play Billing
         * library's build() throws when enablePendingPurchases was never called, while this
         * build() needs only the listener.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun enableAutoServiceReconnection() = this
        fun build() = BillingClient(context, requireNotNull(listener) { "a PurchasesUpdatedListener is required" })
    }

    /** What the user owns; the store answers unpaid, so it stays empty. */
    protected val owned = ArrayList<Purchase>()
    private val main = Handler(Looper.getMainLooper())

    var isReady = false
        protected set

    /** Binding the billing service takes a moment: the client is ready when setup finishes. */
    open fun startConnection(listener: BillingClientStateListener) {
        // Setup always succeeds on the next main-loop turn and onBillingServiceDisconnected is
        // never called, whereas the library can report a failed setup or a lost connection.
        main.post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /** Unbinds the billing service: the client is no longer ready. */
    open fun endConnection() {
        isReady = false
    }

    open fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val (found, missing) = params.productList.partition { catalog[it.productId]?.productType == it.productType }
        val result = QueryProductDetailsResult(found.map { catalog.getValue(it.productId) }, missing.map { UnfetchedProduct(it.productId, it.productType) })
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), result) }
    }

    /** The purchase sheet opens on the activity; the user, who pays nothing here, closes it. */
    open fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The params and the activity are ignored and no sheet is shown: every flow ends in
        // USER_CANCELED with null purchases, and OK is returned even before startConnection, where
        // the library answers SERVICE_DISCONNECTED.
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "User closed the purchase sheet"), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    open fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // Nothing in this class adds to owned, so the list is always empty, unlike the library,
        // which returns the purchases the Play account holds.
        val list = owned.filter { p -> p.products.firstOrNull()?.let { catalog[it] }?.productType == params.productType }
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), list) }
    }

    open fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val removed = owned.removeAll { it.purchaseToken == params.purchaseToken }
        main.post { listener.onConsumeResponse(ownedResult(removed), params.purchaseToken) }
    }

    open fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        main.post { listener.onAcknowledgePurchaseResponse(ownedResult(purchase != null)) }
    }

    private fun ownedResult(known: Boolean) =
        if (known) BillingResult(BillingResponseCode.OK) else BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned by the user")

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /** The products of catalog.json, by id. */
        val catalog: Map<String, ProductDetails> by lazy {
            val text = BillingClient::class.java.getResourceAsStream("catalog.json")!!.bufferedReader().use { it.readText() }
            val products = JSONObject(text).getJSONArray("products")
            (0 until products.length()).map { products.getJSONObject(it) }.associate { p ->
                val id = p.getString("productId")
                val type = p.getString("type")
                val price = p.getString("price")
                val currency = p.getString("currency")
                val micros = p.getLong("micros")
                val offers = if (type == ProductType.SUBS) listOf(
                    ProductDetails.SubscriptionOfferDetails(p.getString("basePlanId"), null, "$id:${p.getString("basePlanId")}",
                        ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(price, micros, currency, p.getString("period")))))
                ) else null
                val oneTime = if (type == ProductType.INAPP) ProductDetails.OneTimePurchaseOfferDetails(price, micros, currency) else null
                id to ProductDetails(id, type, p.getString("title"), p.getString("description"), oneTime, offers)
            }
        }
    }
}

open class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class ProductDetails(
    val productId: String,
    val productType: String,
    val title: String,
    val description: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)
    class SubscriptionOfferDetails(val basePlanId: String, val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String, val billingPeriod: String)
}

class UnfetchedProduct(val productId: String, val productType: String)

class QueryProductDetailsResult(val productDetailsList: List<ProductDetails>, val unfetchedProductList: List<UnfetchedProduct>)

/** A purchase as the store describes it: its JSON and the store's signature of it. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.optString("purchaseToken")
    val orderId: String? = json.optString("orderId").ifEmpty { null }
    /**
     * The raw JSON value is returned; the library maps 4 to PENDING (2) and every other value to
     * PURCHASED (1).
     */
    val purchaseState: Int = json.optInt("purchaseState", 1)
    /**
     * Only the productIds array is read; the library also falls back to a single productId field.
     */
    val products: List<String> = json.optJSONArray("productIds")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()
    /**
     * Defaults to false when the field is absent, where the library's default is true.
     */
    var isAcknowledged: Boolean = json.optBoolean("acknowledged")
        internal set
    val accountIdentifiers: AccountIdentifiers? =
        if (json.has("obfuscatedAccountId") || json.has("obfuscatedProfileId")) AccountIdentifiers(json.optString("obfuscatedAccountId").ifEmpty { null }, json.optString("obfuscatedProfileId").ifEmpty { null }) else null

    class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)
}

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var productDetails: ProductDetails? = null
            private var offerToken: String? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(requireNotNull(productDetails) { "productDetails is required" }, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productDetailsParamsList = emptyList<ProductDetailsParams>()
        private var obfuscatedAccountId: String? = null
        private var obfuscatedProfileId: String? = null
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
        fun setObfuscatedAccountId(id: String) = apply { obfuscatedAccountId = id }
        fun setObfuscatedProfileId(id: String) = apply { obfuscatedProfileId = id }
        fun build() = BillingFlowParams(productDetailsParamsList, obfuscatedAccountId, obfuscatedProfileId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
