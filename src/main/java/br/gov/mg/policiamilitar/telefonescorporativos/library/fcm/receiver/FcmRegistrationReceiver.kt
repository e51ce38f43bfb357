/*
 * Broadcast receiver that calls FcmTokenManager.refresh only when
 * FcmTokenManager.checkPlayServices returns true; otherwise the broadcast is ignored.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmTokenManager

class FcmRegistrationReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        if (FcmTokenManager.checkPlayServices(ctx)) {
            FcmTokenManager.refresh(ctx)
        }

    }

    companion object {
        const val TAG = "FcmRegistrationReceiver"
    }

}
