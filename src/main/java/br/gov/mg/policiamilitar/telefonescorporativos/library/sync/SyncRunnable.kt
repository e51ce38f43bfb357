package br.gov.mg.policiamilitar.telefonescorporativos.library.sync

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.contacts.ContactService
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.Device

/**
 * Announces loading and requests the contact list using the device IMEIs. Application.ctx must be
 * set, or the run fails with a NullPointerException.
 */
class SyncRunnable : Runnable {
    private var context: Context? = null

    private fun showLoading() {
        context = Application.ctx
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("getting-from-server"))
    }

    /**
     * Starts executing the active part of the class' code. This method is
     * called when a thread is started that has been created with a class which
     * implements [Runnable].
     */
    override fun run() {
        showLoading()
        context = Application.ctx!!
        val imei = Device().getIMEIs(context!!)
        // A request is made only when at least one of the first two IMEIs is non-null. A missing
        // second IMEI is sent as an empty string.
        if (imei.size > 0 && (imei[0] != null || imei.size > 1 && imei[1] != null)) {
            ContactService(context!!).getContacts(imei[0], if (imei.size > 1) imei[1] else "")
        }
    }

    companion object {
        const val TAG = "SyncRunnable"
    }
}
