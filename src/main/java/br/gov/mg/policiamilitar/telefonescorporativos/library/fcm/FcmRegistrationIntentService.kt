/*
 * Runs as queued background work to get the current FCM token and subscribe this device to topics.
 * When the token task succeeds, it subscribes, stores whether that worked in default shared
 * preferences under "sentTokenToServer", and broadcasts "registrationComplete" through
 * FcmTokenManager. When the task fails, the error is logged and reported, and no broadcast is
 * sent. The work can be queued from FcmListenerService.onNewToken or from FcmTokenManager.refresh.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.FixedJobIntentService
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Fetches the FCM token, subscribes to topics and notifies when registration is complete.
 */
class FcmRegistrationIntentService : FixedJobIntentService() {

    companion object {
        const val TAG = "FcmRegIntentService"
        /**
         * JobIntentService expects the same job id on every enqueue for this service class, so
         * both callers share this constant.
         */
        const val JOB_ID = 2

        /**
         * Convenience method to enqueue work in to this service.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, FcmRegistrationIntentService::class.java, JOB_ID, work)
        }
    }

    private fun subscribeTopics() {
        // This topic is in addition to the ones in FcmTokenManager's TOPICS list.
        FirebaseMessaging.getInstance().subscribeToTopic("block")
    }

    override fun onHandleWork(intent: Intent) {
        Log.i(TAG,"FcmRegistrationIntentService: Try to send fcm token to PMServer.")
        // The token fetch is asynchronous, so the listeners below run later, possibly after
        // onHandleWork has returned.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e(TAG, "Fetching FCM registration token failed", task.exception)
                    LogcatReporter.reportExceptionWithLogcat(
                        Exception("FcmRegistrationIntentService: Fetching FCM registration token failed", task.exception)
                    )
                    // Returning early skips the shared-preference update and the completion
                    // broadcast.
                    return@OnCompleteListener
                }
                // Get the FCM token
                val token = task.result!!
                Log.d(TAG, "FCM token received")
                // Record on shared_preferences whether the token was handled
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // The flag becomes true only if none of these calls throws.
                // FcmTokenManager.subscribeTopics catches its own exceptions, so a failure inside
                // it does not clear the flag.
                try {
                    sendRegistrationToServer(token)
                    subscribeTopics()
                    FcmTokenManager.subscribeTopics()
                    sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply()
                } catch (e: Exception) {
                    // A thrown exception marks the token as not sent; the completion broadcast
                    // below still goes out.
                    sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply()
                }
                // Notify the receiver that registration is complete
                FcmTokenManager.sendFcmRegistrationCompletedToReceiver(applicationContext)
            })
            .addOnFailureListener { e ->
                Log.e(TAG, "FcmRegistrationIntentService: FirebaseMessaging.getInstance().token (OnFailureListener)", e)
                // On a failed task, this listener runs as well as the failure branch of the
                // complete listener above, so the error is reported from both.
                LogcatReporter.reportExceptionWithLogcat(
                    Exception("FcmRegistrationIntentService: FirebaseMessaging.getInstance().token (OnFailureListener)", e)
                )
            }
    }

    // Sending the token to the server is not implemented.
    private fun sendRegistrationToServer(token: String) {
    }
}
