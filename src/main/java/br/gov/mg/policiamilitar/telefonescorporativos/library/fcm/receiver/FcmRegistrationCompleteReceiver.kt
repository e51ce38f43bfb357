/*
 * Reads the sentTokenToServer flag through PreferenceManager, where an absent key counts as false.
 * It logs success at info level and failure at error level, and changes no state.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager

/**
 * Receives "registrationComplete" from FcmRegistrationIntentService and logs whether the token
 * was sent.
 */
class FcmRegistrationCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (PreferenceManager(context).getBoolean("sentTokenToServer")) {
            Log.i(TAG, "FCM registration complete: token sent.")
        } else {
            Log.e(TAG, "FCM registration complete: token not sent.")
        }
    }

    companion object {
        /**
         * FcmRegistrationTest looks up log lines by this tag.
         */
        const val TAG = "FcmRegCompleteReceiver"
    }
}
