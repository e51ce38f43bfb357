package br.gov.mg.policiamilitar.telefonescorporativos.library.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import br.gov.mg.policiamilitar.telefonescorporativos.library.global.GlobalVariables
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager

/**
 * The IMEIs sent to the web service; see getIMEIs for the order of sources.
 */
class Device {

    /**
     * The IMEIs that identify this device to the web service: the testing IMEI while
     * GlobalVariables.DEF_USE_DEFAULT_IMEI is on; otherwise, from Android 10 on, the IMEI the
     * user typed (none yet gives an empty list), and below it one entry per SIM slot.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEIs(context: Context): List<String?> {
        if (GlobalVariables.DEF_USE_DEFAULT_IMEI) {
            return listOf(GlobalVariables.DEF_IMEI_FOR_TESTING)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val imei = PreferenceManager(context).getImei01()
            // Null and empty both give an empty list, never a list holding a blank IMEI.
            return if (TextUtils.isEmpty(imei)) emptyList() else listOf(imei)
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // One entry per slot, so a dual-SIM phone gives two; an entry is null where a slot reports
        // no IMEI.
        return (0 until telephonyManager.phoneCount).map { telephonyManager.getImei(it) }
    }

    companion object {
        const val TAG = "Device"
    }
}
