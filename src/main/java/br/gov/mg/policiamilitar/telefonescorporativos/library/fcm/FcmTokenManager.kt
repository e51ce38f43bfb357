/*
 * Checks for Google Play Services, and if they are present, sets up FCM registration. It registers
 * a local broadcast receiver for "registrationComplete" once per process and queues
 * FcmRegistrationIntentService. That service later calls back here to subscribe to TOPICS and to
 * send the completion broadcast. The only state kept is the isReceiverRegistered flag, which lives
 * in memory and starts false in each new process.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.receiver.FcmRegistrationCompleteReceiver
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.AppMessage
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging

/**
 * FcmTokenManager.kt
 *
 * Check, refresh
 */
object FcmTokenManager {

    const val TAG = "FcmTokenManager"
    /**
     * This is the request code given to the Play Services error dialog, so that the activity can
     * tell which result comes back from it.
     */
    const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    private val TOPICS = arrayOf("global", "telcorp")
    /**
     * The flag stops refresh from registering a second receiver in the same process; nothing here
     * unregisters the receiver.
     */
    private var isReceiverRegistered = false

    /**
     * Register the FCM broadcast receiver
     */
    private fun registerReceiver(ctx: Context) {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                FcmRegistrationCompleteReceiver(),
                IntentFilter("registrationComplete")
            )
            setIsReceiverRegistered(true)
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    fun checkPlayServices(ctx: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // The error dialog needs an activity. Without a current activity, the code falls
                // through to the log line, so a fixable error is handled like an unsupported
                // device.
                if (Application.currentActivity != null) {
                    val dialog = googleApiAvailability.getErrorDialog(
                        Application.currentActivity!!, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                    )
                    // The check fails even when the dialog is shown; the caller has to call
                    // refresh again after the user fixes Play Services.
                    dialog?.show()
                    return false
                }
            }
            Log.i(TAG, "This device is not supported.")
            return false
        }
        return true
    }

    /**
     * Registers the FCM broadcast receiver and get the FCM token
     */
    fun refresh(ctx: Context) {
        if (checkPlayServices(ctx)) {
            registerReceiver(ctx)
            FcmRegistrationIntentService.enqueueWork(ctx, Intent())
        } else {
            // The user sees a toast instead, and no receiver or job is set up.
            AppMessage.sendToast("Seu dispositivo não suporta a utilização da funcionalidade de notificações")
        }
    }

    fun sendFcmRegistrationCompletedToReceiver(context: Context?) {
        val registrationComplete = Intent("registrationComplete")
        // A null context throws here, because of the non-null assertion.
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(registrationComplete)
    }

    /**
     * @param isRegistered true to mark as registered
     */
    fun setIsReceiverRegistered(isRegistered: Boolean) {
        isReceiverRegistered = isRegistered
    }

    /**
     * Subscribes the device to the FCM topics.
     */
    fun subscribeTopics() {
        // The try covers the whole loop, so an exception on the first topic skips the second one.
        try {
            for (topic in TOPICS) {
                // subscribeToTopic returns a Task. Only exceptions thrown at once reach the catch
                // below; failures of the task itself are not seen here.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error when subscribing to topics", e)
        }
    }
}
