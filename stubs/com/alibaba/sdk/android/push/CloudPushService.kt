// Stand-in for the Aliyun push SDK's CloudPushService and CommonCallback: the cloud push service,
// which this machine can't reach. This replacement keeps on the device what the cloud would keep:
// the registration (a device id that stays the same for the app), the account, the aliases and the
// tags bound to the device, and answers each call later on the main thread, as the SDK answers
// from the network.
package com.alibaba.sdk.android.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.json.JSONArray

interface CommonCallback {
    fun onSuccess(response: String?)
    fun onFailed(errorCode: String?, errorMessage: String?)
}

class CloudPushService internal constructor(private var context: Context, private val appKey: String) {
    private val main = Handler(Looper.getMainLooper())
    private val store get() = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE)

    private fun ok(callback: CommonCallback, response: String?) { main.post { callback.onSuccess(response) } }
    private fun fail(callback: CommonCallback, code: String, message: String) { main.post { callback.onFailed(code, message) } }

    private fun list(key: String): MutableList<String> =
        JSONArray(store.getString(key, "[]")).let { array -> MutableList(array.length()) { array.getString(it) } }

    private fun save(key: String, values: List<String>) = store.edit().putString(key, JSONArray(values).toString()).apply()

    /** Runs a binding call for a registered device only, as the cloud knows no other. */
    private fun registered(callback: CommonCallback, action: () -> Unit) =
        if (getDeviceId() == null) fail(callback, "NOT_REGISTERED", "device is not registered") else action()

    /** Registers this device: its id is made once and kept; a second registration of the same app is refused. */
    fun register(context: Context, callback: CommonCallback) {
        this.context = context.applicationContext
        val again = store.getString("appKey", null) == appKey
        val deviceId = store.getString("deviceId", null) ?: UUID.randomUUID().toString().replace("-", "")
        store.edit().putString("appKey", appKey).putString("deviceId", deviceId).apply()
        if (again) fail(callback, "PUSH_20110", "device already registered") else ok(callback, deviceId)
    }

    fun getDeviceId(): String? = store.getString("deviceId", null)

    fun bindAccount(account: String, callback: CommonCallback) = registered(callback) {
        store.edit().putString("account", account).apply()
        ok(callback, account)
    }

    fun unbindAccount(callback: CommonCallback) = registered(callback) {
        val account = store.getString("account", null)
        if (account == null) {
            fail(callback, "NOT_BOUND", "no account is bound")
        } else {
            store.edit().remove("account").apply()
            ok(callback, account)
        }
    }

    fun addAlias(alias: String, callback: CommonCallback) = registered(callback) {
        if (alias.isEmpty()) {
            fail(callback, "INVALID_ALIAS", "alias is empty")
        } else {
            save("aliases", list("aliases").also { if (alias !in it) it += alias })
            ok(callback, alias)
        }
    }

    fun removeAlias(alias: String, callback: CommonCallback) = registered(callback) {
        val aliases = list("aliases")
        if (!aliases.remove(alias)) {
            fail(callback, "NOT_BOUND", "alias $alias is not bound")
        } else {
            save("aliases", aliases)
            ok(callback, alias)
        }
    }

    fun listAliases(callback: CommonCallback) = registered(callback) { ok(callback, JSONArray(list("aliases")).toString()) }

    /** Tags are kept for each target (1 the device, 2 the account, 3 an alias). */
    fun bindTag(target: Int, tags: Array<String>, alias: String?, callback: CommonCallback) = registered(callback) {
        save("tags$target", list("tags$target").also { bound -> bound += tags.filter { it !in bound }.distinct() })
        ok(callback, tags.joinToString(","))
    }

    fun unbindTag(target: Int, tags: Array<String>, alias: String?, callback: CommonCallback) = registered(callback) {
        val bound = list("tags$target")
        if (!bound.containsAll(tags.asList())) {
            fail(callback, "NOT_BOUND", "tags ${tags.filter { it !in bound }} are not bound")
        } else {
            save("tags$target", bound - tags.toSet())
            ok(callback, tags.joinToString(","))
        }
    }

    fun listTags(target: Int, callback: CommonCallback) = registered(callback) { ok(callback, JSONArray(list("tags$target")).toString()) }
}
