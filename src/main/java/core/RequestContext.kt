/*
 * Holds one session's Context, environment and merchant id, and hands out the two services kept
 * for each context. The flag map in the companion is process-wide and shared by every context.
 */
package core

import android.content.Context
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import storage.LocalStorage
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's request properties and object factory, made by the app from its Context, the
 * environment and the merchant id (null when the app has none).
 */
class RequestContext(
    val context: Context,
    val environment: PhonePeEnvironment,
    val merchantId: String?
) {
    /**
     * Lazy, so the preferences file is opened only when LocalStorage is first requested.
     */
    private val localStorage by lazy { LocalStorage(context) }
    private val eventService = EventService()

    /** The one instance of [type] that this context holds. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T = when (type) {
        // Classes are matched by equality, so a supertype or a subclass of these falls through to
        // the throw.
        LocalStorage::class.java -> localStorage
        EventService::class.java -> eventService
        else -> throw IllegalArgumentException("No ${type.name} in RequestContext")
    } as T

    companion object {
        const val NOT_INITIALIZED = "NOT_INITIALIZED"

        /** SDK-wide flags. */
        internal val flags = ConcurrentHashMap<String, Any>()

        /** Sets a flag; null removes it. */
        fun put(key: String, value: Any?) {
            // ConcurrentHashMap cannot hold null values, so a null value means removal.
            if (value == null) flags.remove(key) else flags[key] = value
        }
    }
}
