// Stand-in for the uni-app x runtime's objects and JSON: UTSObject (a typed object whose fields read
// and write by name), UTSJSONObject (a real JSON object), JsonNotNull, _uO and JSON.
package io.dcloud.uts

import io.dcloud.uniapp.UniError
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject {
    private fun fields(): List<Field> {
        val all = ArrayList<Field>()
        var type: Class<*>? = javaClass
        while (type != null && type != UTSObject::class.java) {
            all += type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            type = type.superclass
        }
        return all
    }

    /** The object's fields by name, in declaration order. */
    open fun toMap(): kotlin.collections.Map<String, Any?> = fields().associate { it.isAccessible = true; it.name to it.get(this) }

    open operator fun get(key: String): Any? = fields().firstOrNull { it.name == key }?.let { it.isAccessible = true; it.get(this) }

    open fun hasOwnProperty(key: String): Boolean = toMap().containsKey(key)

    open operator fun set(key: String, value: Any?) {
        fields().firstOrNull { it.name == key }?.let { it.isAccessible = true; it.set(this, value) }
    }

    override fun toString(): String = JSON.stringify(this)
}

open class UTSJSONObject(values: kotlin.collections.Map<String, Any?>? = null) : UTSObject() {
    private val values = LinkedHashMap<String, Any?>().apply { if (values != null) putAll(values) }

    override fun toMap(): kotlin.collections.Map<String, Any?> = values

    override operator fun get(key: String): Any? = values[key]

    override operator fun set(key: String, value: Any?) { values[key] = value }

    fun getJSON(key: String): UTSJSONObject? = values[key] as? UTSJSONObject
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(pairs.toMap())

object JSON {
    // JSONTokener.nextValue reads one value and ignores any text after it, and org.json also takes
    // some input that is not strict JSON, whereas JavaScript's JSON.parse throws a SyntaxError on
    // both.
    fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> UTSJSONObject(value.keys().asSequence().associateWith { fromJson(value.opt(it)) })
        is JSONArray -> UTSArray((0 until value.length()).map { fromJson(value.opt(it)) })
        JSONObject.NULL -> null
        else -> value
    }

    fun stringify(value: Any?): String = when (value) {
        null -> "null"
        is String -> quote(value)
        is Double, is Float -> {
            // NaN and infinite values print as "NaN" or "Infinity" here, which is not valid JSON;
            // JavaScript's JSON.stringify writes null for them.
            val d = value.toDouble()
            if (d % 1.0 == 0.0 && !d.isInfinite()) d.toLong().toString() else d.toString()
        }
        is Number, is Boolean -> value.toString()
        is UTSObject -> entries(value.toMap())
        is UniError -> entries(linkedMapOf("errCode" to value.errCode, "errMsg" to value.errMsg,
            "errSubject" to value.errSubject, "data" to value.data, "cause" to value.cause?.message))
        is kotlin.collections.Map<*, *> -> entries(value.mapKeys { it.key.toString() })
        is Collection<*> -> value.joinToString(",", "[", "]") { stringify(it) }
        is Array<*> -> value.joinToString(",", "[", "]") { stringify(it) }
        else -> quote(value.toString())
    }

    private fun quote(text: String): String {
        val out = StringBuilder("\"")
        for (c in text) when {
            c == '"' || c == '\\' -> out.append('\\').append(c)
            c == '\n' -> out.append("\\n")
            c < ' ' -> out.append(String.format("\\u%04x", c.code))
            else -> out.append(c)
        }
        return out.append('"').toString()
    }

    private fun entries(map: kotlin.collections.Map<String, Any?>) =
        map.entries.joinToString(",", "{", "}") { quote(it.key) + ":" + stringify(it.value) }
}
