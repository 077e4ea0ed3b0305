/*
 * Private SharedPreferences for the SDK; save uses apply, so memory updates at once and the disk
 * write follows later.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/** The SDK's SharedPreferences. */
class LocalStorage(context: Context) {
    private val preferences = context.getSharedPreferences("sdk_local_storage", Context.MODE_PRIVATE)

    fun preferences(): SharedPreferences = preferences

    fun save(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
