/*
 * Wraps the Play Billing client in one shared object that script code calls with loose parameter
 * objects and a callback, answering every call with a result object whose code is 200 on success
 * or a failure code otherwise. init builds and connects the single client, and every other
 * operation goes through ensureReady, which runs init on demand and continues only once the client
 * reports ready. Product lookups run a list of type and id tasks one after another and fill a
 * cache by product id, which pay and payAll reuse to skip a lookup. A purchase parks its caller's
 * callback in one pending slot and launches the flow on the main thread; the shared purchases
 * listener later answers and clears that slot, so only one payment can be in flight. The helpers
 * at the end turn billing objects into result objects and read loosely typed parameters.
 */
package uts.sdk.modules.tsGooglePay

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString
import io.dcloud.uts.toString_number_nullable

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

object GooglePayHelper {
	private const val TAG = "TsGooglePay"
	/**
	 * Set by init, which replaces it whenever it is not ready. ensureReady and the posted launch
	 * in launchBillingFlow read it.
	 */
	private var billingClient: BillingClient? = null
	private val mainHandler = Handler(Looper.getMainLooper())
	/**
	 * Holds the callback of the one payment in flight. launchBillingFlow sets it, and the listener
	 * or a failed launch clears it. While it is non-null, any new payment is rejected.
	 */
	private var pendingPayCallback: ((UTSJSONObject) -> Unit)? = null
	/**
	 * Non-null only while a connection attempt is running, so concurrent init calls join that
	 * attempt instead of starting another.
	 */
	private var pendingInitCallback: ((UTSJSONObject) -> Unit)? = null
	/**
	 * Keyed by product id and filled by querySku and payInternal. A later query for the same id
	 * overwrites the entry, and the shown code never removes one.
	 */
	private val productDetailsCache = mutableMapOf<String, ProductDetails>()

	/**
	 * Receives purchase updates from billing flows. An update that arrives while no payment is
	 * pending is dropped.
	 */
	private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
		val callback = pendingPayCallback ?: return@PurchasesUpdatedListener
		// Cleared before the callback runs, so a callback that starts another payment is not
		// rejected as in progress.
		pendingPayCallback = null
		Log.i(TAG, "onPurchasesUpdated code=${billingResult.responseCode} msg=${billingResult.debugMessage} count=${purchases?.size ?: 0}")
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			val list = purchases.map { purchaseToJson(it) }
			callback(successResult(list))
		} else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			// Cancellation gets a fixed message in place of the client's debug text.
			callback(failResult(billingResult.responseCode, "User canceled"))
		} else {
			callback(failResult(billingResult.responseCode, billingResult.debugMessage))
		}
	}

	/**
	 * Answers at once when a client is already ready, joins a running setup if there is one, and
	 * otherwise builds and connects a new client.
	 */
	fun init(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		val activity = UTSAndroid.getUniActivity()
		if (activity == null || activity.isFinishing) {
			callback(failResult(BillingClient.BillingResponseCode.ERROR, "Activity unavailable"))
			return
		}
		val existing = billingClient
		// With a ready client the params are not read, so a changed auto-reconnect setting takes
		// effect only when a new client is built.
		if (existing != null && existing.isReady) {
			callback(successResult(null))
			return
		}
		// A second init before setup finishes waits for that setup, and every caller is answered
		// with its result.
		val waiting = pendingInitCallback
		if (waiting != null) {
			// Chains the callbacks: if A, B and C all call before setup finishes, the slot becomes
			// a wrapper that answers A, then B, then C with the same result.
			pendingInitCallback = { result -> waiting(result); callback(result) }
			return
		}
		// Stored before startConnection so that onBillingSetupFinished finds it.
		pendingInitCallback = callback
		// The application context is used, so the client does not hold on to the activity.
		val builder = BillingClient.newBuilder(activity.applicationContext)
			.setListener(purchasesUpdatedListener)
			.enablePendingPurchases(
				PendingPurchasesParams.newBuilder()
					.enableOneTimeProducts()
					.build()
			)
		// Defaults to true when params or the key is missing.
		val enableAutoReconnect = readBoolean(params, "enableAutoServiceReconnection", true)
		if (enableAutoReconnect) {
			builder.enableAutoServiceReconnection()
		}
		// A client that lost or never got its connection is ended before it is replaced, so that
		// its service binding is released.
		billingClient?.endConnection()
		billingClient = builder.build()
		billingClient?.startConnection(object : BillingClientStateListener {
			override fun onBillingSetupFinished(billingResult: BillingResult) {
				// The slot is taken and cleared before any callback runs, so a callback that calls
				// init again starts fresh rather than chaining onto a finished setup.
				val cb = pendingInitCallback
				pendingInitCallback = null
				Log.i(TAG, "onBillingSetupFinished code=${billingResult.responseCode} msg=${billingResult.debugMessage}")
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					cb?.invoke(successResult(null))
				} else {
					cb?.invoke(failResult(billingResult.responseCode, billingResult.debugMessage))
				}
			}

			// Only logs. A later call through ensureReady finds the client not ready and runs init
			// again.
			override fun onBillingServiceDisconnected() {
				Log.w(TAG, "onBillingServiceDisconnected")
			}
		})
	}

	/**
	 * Reads product id lists from the "inapp" and "subs" keys and queries one type after the
	 * other.
	 */
	fun querySku(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		ensureReady(callback) { client ->
			val inappSkus = readStringList(params, "inapp")
			val subsSkus = readStringList(params, "subs")
			Log.i(TAG, "querySku inapp=$inappSkus subs=$subsSkus")
			// Fails with DEVELOPER_ERROR before any query when both lists are empty.
			if (inappSkus.isEmpty() && subsSkus.isEmpty()) {
				callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Product ids empty"))
				return@ensureReady
			}
			// Only non-empty lists become tasks, and in-app ids are queried before subscription
			// ids.
			val tasks = mutableListOf<Pair<String, List<String>>>()
			if (inappSkus.isNotEmpty()) {
				tasks.add(Pair(BillingClient.ProductType.INAPP, inappSkus))
			}
			if (subsSkus.isNotEmpty()) {
				tasks.add(Pair(BillingClient.ProductType.SUBS, subsSkus))
			}
			// A type whose query fails adds nothing but does not fail the call. For example, if
			// the in-app query fails and the subscription query returns two products, the caller
			// gets success with two products.
			queryProductsSequentially(client, tasks, 0, mutableListOf()) { allProducts ->
				val productList = mutableListOf<UTSJSONObject>()
				allProducts.forEach { details ->
					productDetailsCache[details.productId] = details
					productList.add(productDetailsToJson(details))
				}
				Log.i(TAG, "querySku success count=${productList.size}")
				callback(successResult(productList))
			}
		}
	}

	/**
	 * Buys one product without passing account or profile ids to the flow.
	 */
	fun pay(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		payInternal(params, callback, includeAccountInfo = false)
	}

	/**
	 * Same as pay, but also passes the sanitized accountId and profileId.
	 */
	fun payAll(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		payInternal(params, callback, includeAccountInfo = true)
	}

	/**
	 * Requires a purchaseToken and passes the client's result code through unchanged.
	 */
	fun consume(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		ensureReady(callback) { client ->
			val purchaseToken = readString(params, "purchaseToken")
			if (purchaseToken.isEmpty()) {
				callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "purchaseToken required"))
				return@ensureReady
			}
			val consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build()
			client.consumeAsync(consumeParams) { billingResult, _ ->
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					callback(successResult(null))
				} else {
					callback(failResult(billingResult.responseCode, billingResult.debugMessage))
				}
			}
		}
	}

	/**
	 * Takes purchaseToken, or else parses it from "original" or "originalJson", the keys
	 * purchaseToJson writes, so a purchase object from this helper can be passed back as it is.
	 */
	fun acknowledgePurchase(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		ensureReady(callback) { client ->
			var purchaseToken = readString(params, "purchaseToken")
			if (purchaseToken.isEmpty()) {
				val original = readString(params, "original")
				// "original" wins whenever it is non-empty.
				purchaseToken = parsePurchaseToken(if (original.length > 0) original else readString(params, "originalJson"))
			}
			if (purchaseToken.isEmpty()) {
				callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "purchaseToken required"))
				return@ensureReady
			}
			val ackParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build()
			client.acknowledgePurchase(ackParams) { billingResult ->
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					callback(successResult(null))
				} else {
					callback(failResult(billingResult.responseCode, billingResult.debugMessage))
				}
			}
		}
	}

	fun queryPurchases(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		ensureReady(callback) { client ->
			val productType = when (readString(params, "productType")) {
				BillingClient.ProductType.SUBS -> BillingClient.ProductType.SUBS
				else -> BillingClient.ProductType.INAPP
			}
			val queryParams = QueryPurchasesParams.newBuilder()
				.setProductType(productType)
				.build()
			client.queryPurchasesAsync(queryParams) { billingResult, purchases ->
				if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
					callback(failResult(billingResult.responseCode, billingResult.debugMessage))
					return@queryPurchasesAsync
				}
				val list = mutableListOf<UTSJSONObject>()
				purchases.forEach { purchase ->
					list.add(purchaseToJson(purchase))
				}
				callback(successResult(list))
			}
		}
	}

	/**
	 * Always fails with code -2.
	 */
	fun updateSubs(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		callback(failResult(-2, "updateSubs not implemented"))
	}

	/**
	 * Always fails with code -2.
	 */
	fun showInAppMessages(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit) {
		callback(failResult(-2, "showInAppMessages not implemented"))
	}

	private fun payInternal(params: UTSJSONObject?, callback: (UTSJSONObject) -> Unit, includeAccountInfo: Boolean) {
		val productId = readString(params, "productId")
		Log.i(TAG, "payInternal productId=$productId offerToken=${readString(params, "offerToken")} includeAccount=$includeAccountInfo")
		if (productId.isEmpty()) {
			callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "productId required"))
			return
		}
		// A cache hit goes straight to launchBillingFlow without going through ensureReady.
		val cached = productDetailsCache[productId]
		if (cached != null) {
			launchBillingFlow(cached, params, includeAccountInfo, callback)
			return
		}
		ensureReady(callback) { client ->
			querySingleProduct(client, productId) { details ->
				if (details == null) {
					callback(failResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: $productId"))
					return@querySingleProduct
				}
				productDetailsCache[productId] = details
				launchBillingFlow(details, params, includeAccountInfo, callback)
			}
		}
	}

	/**
	 * An explicit offerToken parameter wins, then the first subscription offer, then an empty
	 * string. For example, a subscription with offers [A, B] and no parameter yields A's token,
	 * and an in-app product with no offers yields "".
	 */
	private fun resolveOfferToken(productDetails: ProductDetails, params: UTSJSONObject?): String {
		val explicit = readString(params, "offerToken")
		if (explicit.length > 0) {
			return explicit
		}
		val offers = productDetails.subscriptionOfferDetails
		if (offers != null && offers.isNotEmpty()) {
			Log.i(TAG, "auto pick subscription offerToken product=${productDetails.productId}")
			return offers[0].offerToken
		}
		return ""
	}

	/**
	 * Checks that the launch can go ahead, claims the pending slot, and then builds and launches
	 * the flow on the main thread. On success the final answer comes later from
	 * purchasesUpdatedListener.
	 */
	private fun launchBillingFlow(
		productDetails: ProductDetails,
		params: UTSJSONObject?,
		includeAccountInfo: Boolean,
		callback: (UTSJSONObject) -> Unit
	) {
		val activity = UTSAndroid.getUniActivity()
		if (activity == null || activity.isFinishing) {
			callback(failResult(BillingClient.BillingResponseCode.ERROR, "Activity unavailable"))
			return
		}
		// The payment already in flight keeps its callback, and the new caller is refused.
		if (pendingPayCallback != null) {
			callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Another payment is in progress"))
			return
		}
		val offerToken = resolveOfferToken(productDetails, params)
		// Subscriptions cannot be launched without an offer token, but in-app products can.
		if (productDetails.productType == BillingClient.ProductType.SUBS && offerToken.isEmpty()) {
			callback(failResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "Subscription offerToken missing for ${productDetails.productId}"))
			return
		}
		// Claimed before the post, so a second call made before the posted block runs is already
		// refused.
		pendingPayCallback = callback
		mainHandler.post {
			try {
				val productParamBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails)
				if (offerToken.length > 0) {
					productParamBuilder.setOfferToken(offerToken)
				}
				val flowBuilder = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(listOf(productParamBuilder.build()))
				// Only payAll reaches this branch.
				if (includeAccountInfo) {
					val accountId = sanitizeObfuscatedId(readString(params, "accountId"))
					val profileId = sanitizeObfuscatedId(readString(params, "profileId"))
					if (accountId.length > 0) {
						flowBuilder.setObfuscatedAccountId(accountId)
					}
					if (profileId.length > 0) {
						flowBuilder.setObfuscatedProfileId(profileId)
					}
				}
				// Reads billingClient when the block runs, so a client replaced in the meantime is
				// the one used.
				val result = billingClient?.launchBillingFlow(activity, flowBuilder.build())
				Log.i(TAG, "launchBillingFlow product=${productDetails.productId} type=${productDetails.productType} offerEmpty=${offerToken.isEmpty()} code=${result?.responseCode} msg=${result?.debugMessage}")
				// Each failed launch clears the slot so that later payments are not refused as in
				// progress. An OK launch leaves the slot for the listener.
				if (result == null) {
					pendingPayCallback = null
					callback(failResult(BillingClient.BillingResponseCode.ERROR, "Billing client unavailable"))
				} else if (result.responseCode != BillingClient.BillingResponseCode.OK) {
					pendingPayCallback = null
					callback(failResult(result.responseCode, result.debugMessage))
				}
			} catch (e: Exception) {
				// Exceptions also release the slot before reporting.
				pendingPayCallback = null
				Log.e(TAG, "launchBillingFlow exception", e)
				callback(failResult(BillingClient.BillingResponseCode.ERROR, e.message ?: "launchBillingFlow exception"))
			}
		}
	}

	/**
	 * Queries the id as a subscription and then as an in-app product. Both queries always run, and
	 * a subscription match is preferred because it is collected first. Gives null when neither
	 * query finds the id.
	 */
	private fun querySingleProduct(client: BillingClient, productId: String, callback: (ProductDetails?) -> Unit) {
		queryProductsSequentially(
			client,
			listOf(
				Pair(BillingClient.ProductType.SUBS, listOf(productId)),
				Pair(BillingClient.ProductType.INAPP, listOf(productId))
			),
			0,
			mutableListOf()
		) { products ->
			val found = products.firstOrNull { it.productId == productId }
			callback(found)
		}
	}

	/**
	 * Walks the tasks by recursion, starting each query only after the previous one has answered
	 * and adding to the shared collected list. For example, with tasks [(inapp, [a]), (subs, [])]
	 * it queries a, skips the empty subs task, and then calls back.
	 */
	private fun queryProductsSequentially(
		client: BillingClient,
		tasks: List<Pair<String, List<String>>>,
		index: Int,
		collected: MutableList<ProductDetails>,
		callback: (List<ProductDetails>) -> Unit
	) {
		// Reached once every task has run, including when the list is empty.
		if (index >= tasks.size) {
			callback(collected)
			return
		}
		val current = tasks[index]
		val productType = current.first
		val skuList = current.second
		if (skuList.isEmpty()) {
			queryProductsSequentially(client, tasks, index + 1, collected, callback)
			return
		}
		val productParams = skuList.map { skuId ->
			QueryProductDetailsParams.Product.newBuilder()
				.setProductId(skuId)
				.setProductType(productType)
				.build()
		}
		val queryParams = QueryProductDetailsParams.newBuilder()
			.setProductList(productParams)
			.build()
		client.queryProductDetailsAsync(queryParams) { billingResult, queryResult ->
			Log.i(TAG, "queryProductDetails type=$productType code=${billingResult.responseCode} fetched=${queryResult.productDetailsList.size} unfetched=${queryResult.unfetchedProductList.size}")
			// A failed query adds nothing, and the walk still moves on to the next task.
			if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
				collected.addAll(queryResult.productDetailsList)
			}
			queryProductsSequentially(client, tasks, index + 1, collected, callback)
		}
	}

	/**
	 * Runs the block at once when the client is ready. Otherwise it calls init with empty params,
	 * so auto-reconnect is on, and runs the block only when init returns 200 and the client is
	 * then ready.
	 */
	private fun ensureReady(callback: (UTSJSONObject) -> Unit, block: (BillingClient) -> Unit) {
		val client = billingClient
		if (client != null && client.isReady) {
			block(client)
			return
		}
		init(UTSJSONObject()) { initResult ->
			val readyClient = billingClient
			if (readInt(initResult, "code") == 200 && readyClient != null && readyClient.isReady) {
				block(readyClient)
			} else {
				// Only init's message is kept. The billing code is replaced by -1.
				callback(failResult(-1, readString(initResult, "msg")))
			}
		}
	}

	/**
	 * Copies id, title, description and type. One-time price details are added only when present,
	 * while subscriptionOfferDetails is always set and is empty for in-app products.
	 */
	private fun productDetailsToJson(details: ProductDetails): UTSJSONObject {
		val json = UTSJSONObject()
		json.set("productId", details.productId)
		json.set("title", details.title)
		json.set("description", details.description)
		json.set("productType", details.productType)
		val oneTime = details.oneTimePurchaseOfferDetails
		if (oneTime != null) {
			val oneTimeJson = UTSJSONObject()
			oneTimeJson.set("formattedPrice", oneTime.formattedPrice)
			oneTimeJson.set("priceCurrencyCode", oneTime.priceCurrencyCode)
			oneTimeJson.set("priceAmountMicros", oneTime.priceAmountMicros)
			json.set("oneTimePurchaseOfferDetails", oneTimeJson)
		}
		val subscriptions = mutableListOf<UTSJSONObject>()
		details.subscriptionOfferDetails?.forEach { offer ->
			val offerJson = UTSJSONObject()
			offerJson.set("offerToken", offer.offerToken)
			// A missing offer id becomes "".
			offerJson.set("offerId", offer.offerId ?: "")
			offerJson.set("basePlanId", offer.basePlanId)
			val pricingPhases = UTSJSONObject()
			val phaseList = mutableListOf<UTSJSONObject>()
			offer.pricingPhases.pricingPhaseList.forEach { phase ->
				val phaseJson = UTSJSONObject()
				phaseJson.set("formattedPrice", phase.formattedPrice)
				phaseJson.set("priceCurrencyCode", phase.priceCurrencyCode)
				phaseJson.set("priceAmountMicros", phase.priceAmountMicros)
				phaseJson.set("billingPeriod", phase.billingPeriod)
				phaseList.add(phaseJson)
			}
			pricingPhases.set("pricingPhaseList", phaseList)
			offerJson.set("pricingPhases", pricingPhases)
			subscriptions.add(offerJson)
		}
		json.set("subscriptionOfferDetails", subscriptions)
		return json
	}

	@Suppress("DEPRECATION")
	private fun purchaseToJson(purchase: Purchase): UTSJSONObject {
		// The token is written under two keys and the raw JSON under two keys, which are the keys
		// acknowledgePurchase reads. A missing order id or account id becomes "".
		val json = UTSJSONObject()
		json.set("purchaseState", purchase.purchaseState)
		json.set("purchaseToken", purchase.purchaseToken)
		json.set("token", purchase.purchaseToken)
		json.set("signature", purchase.signature)
		json.set("original", purchase.originalJson)
		json.set("originalJson", purchase.originalJson)
		json.set("acknowledged", purchase.isAcknowledged)
		json.set("skus", purchase.products)
		json.set("orderId", purchase.orderId ?: "")
		val accountIdentifiers = UTSJSONObject()
		accountIdentifiers.set("obfuscatedAccountId", purchase.accountIdentifiers?.obfuscatedAccountId ?: "")
		accountIdentifiers.set("obfuscatedProfileId", purchase.accountIdentifiers?.obfuscatedProfileId ?: "")
		json.set("accountIdentifiers", accountIdentifiers)
		return json
	}

	/**
	 * Uses code 200 and leaves out "data" when it is null, as it is for init, consume and
	 * acknowledge.
	 */
	private fun successResult(data: Any?): UTSJSONObject {
		val result = UTSJSONObject()
		result.set("code", 200)
		result.set("msg", "success")
		if (data != null) {
			result.set("data", data)
		}
		return result
	}

	/**
	 * Writes the same value to both "code" and "errorCode", and an empty message becomes "failed".
	 */
	private fun failResult(errorCode: Int, msg: String): UTSJSONObject {
		val result = UTSJSONObject()
		result.set("code", errorCode)
		result.set("errorCode", errorCode)
		result.set("msg", if (msg.length > 0) msg else "failed")
		return result
	}

	/**
	 * Gives "" for empty or unparsable JSON, or when the key is missing.
	 */
	private fun parsePurchaseToken(originalJson: String): String {
		if (originalJson.isEmpty()) {
			return ""
		}
		return try {
			val json = JSONObject(originalJson)
			json.optString("purchaseToken", "")
		} catch (_: Exception) {
			""
		}
	}

	/**
	 * Removes characters outside the pattern's class, for example "ab c!" becomes "abc". A result
	 * of 1 to 64 characters is returned as it is. An empty or longer result is replaced by a hash
	 * of the raw id.
	 */
	private fun sanitizeObfuscatedId(raw: String): String {
		if (raw.isEmpty()) {
			return ""
		}
		val sanitized = raw.replace(Regex("[^a-zA-Z0-9-_.]"), "")
		if (sanitized.isNotEmpty() && sanitized.length <= 64) {
			return sanitized
		}
		// Fall back to a hex SHA-256 hash of the raw id when the sanitized form is empty or too long
		return try {
			val digest = MessageDigest.getInstance("SHA-256")
			val hashed = digest.digest(raw.toByteArray(Charsets.UTF_8))
			// SHA-256 gives 32 bytes, which is 64 hex characters, so take(64) keeps the whole
			// hash.
			hashed.joinToString("") { byte -> "%02x".format(byte) }.take(64)
		} catch (_: Exception) {
			sanitized.take(64)
		}
	}

	/**
	 * A null object or a missing value gives "", and any other value is converted with the library
	 * toString.
	 */
	private fun readString(obj: UTSJSONObject?, key: String): String {
		if (obj == null) {
			return ""
		}
		val value = obj.get(key) ?: return ""
		return toString(value)
	}

	/**
	 * Numbers are truncated, for example 200.0 becomes 200. Strings are parsed, and anything
	 * unreadable gives 0. ensureReady relies on this to compare "code" with 200.
	 */
	private fun readInt(obj: UTSJSONObject?, key: String): Int {
		if (obj == null) {
			return 0
		}
		val value = obj.get(key) ?: return 0
		return when (value) {
			is Int -> value
			is Long -> value.toInt()
			is Double -> value.toInt()
			is Float -> value.toInt()
			else -> toString(value).toIntOrNull() ?: 0
		}
	}

	/**
	 * Booleans are used as they are, and any other value is true only when its text equals "true"
	 * ignoring case.
	 */
	private fun readBoolean(obj: UTSJSONObject?, key: String, defaultValue: Boolean): Boolean {
		if (obj == null) {
			return defaultValue
		}
		val value = obj.get(key) ?: return defaultValue
		return when (value) {
			is Boolean -> value
			else -> toString(value).equals("true", ignoreCase = true)
		}
	}

	/**
	 * Accepts lists, arrays, iterables, JSON arrays and strings, and drops null and empty items. A
	 * string starting with "[" is parsed as a JSON array, and bad JSON gives an empty list. Any
	 * other non-empty string becomes a single item, for example "sku1" gives [sku1].
	 */
	private fun readStringList(obj: UTSJSONObject?, key: String): List<String> {
		if (obj == null) {
			return emptyList()
		}
		val value = obj.get(key) ?: return emptyList()
		return when (value) {
			is List<*> -> value.mapNotNull {
				when (it) {
					null -> null
					is String -> it
					else -> toString_number_nullable(it)
				}
			}.filter { it.isNotEmpty() }
			is Array<*> -> value.mapNotNull {
				when (it) {
					null -> null
					is String -> it
					else -> toString_number_nullable(it)
				}
			}.filter { it.isNotEmpty() }
			is Iterable<*> -> value.mapNotNull {
				when (it) {
					null -> null
					is String -> it
					else -> toString_number_nullable(it)
				}
			}.filter { it.isNotEmpty() }
			is org.json.JSONArray -> {
				val collected = mutableListOf<String>()
				for (index in 0 until value.length()) {
					val item = value.optString(index, "")
					if (item.isNotEmpty()) {
						collected.add(item)
					}
				}
				collected
			}
			is String -> {
				val trimmed = value.trim()
				if (trimmed.startsWith("[")) {
					try {
						val array = JSONArray(trimmed)
						val collected = mutableListOf<String>()
						for (index in 0 until array.length()) {
							val item = array.optString(index, "")
							if (item.isNotEmpty()) {
								collected.add(item)
							}
						}
						collected
					} catch (_: Exception) {
						emptyList()
					}
				} else if (trimmed.isNotEmpty()) {
					listOf(trimmed)
				} else {
					emptyList()
				}
			}
			else -> {
				// Unsupported value types are logged and give an empty list.
				Log.w(TAG, "readStringList unsupported type key=$key class=${value.javaClass.name}")
				emptyList()
			}
		}
	}
}
