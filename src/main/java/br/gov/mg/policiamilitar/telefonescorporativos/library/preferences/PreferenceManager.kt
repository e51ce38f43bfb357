package br.gov.mg.policiamilitar.telefonescorporativos.library.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in the default SharedPreferences (the same file FcmRegistrationIntentService
 * writes through androidx.preference).
 */
class PreferenceManager(context: Context?) {

    /**
     * A null context throws NullPointerException at construction, even though the parameter type
     * allows null.
     */
    private val preferences: SharedPreferences =
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context!!)

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? {
        return preferences.getString(key, null)
    }

    fun setString(key: String, value: String?) {
        // apply() writes to disk asynchronously, but later reads through this object see the new
        // value at once.
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Returns false when the key is absent.
     */
    fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun removeKey(key: String) {
        // After removal, the getters return their absent defaults, null or false.
        preferences.edit().remove(key).apply()
    }

    /**
     * The IMEI typed by the user, used from Android 10 on, where the app can no longer read it.
     */
    fun getImei01(): String? {
        return getString(DEF_IMEI_01)
    }

    fun setImei01(imei: String?) {
        setString(DEF_IMEI_01, imei)
    }

    companion object {
        const val TAG = "PreferenceManager"
        /**
         * Renaming this key loses every IMEI already stored under it.
         */
        private const val DEF_IMEI_01 = "telCorp.IMEI_01"
    }
}
