/*
 * Receives Firebase Cloud Messaging events for the app. Each incoming data payload goes to
 * CommandFactory, which may turn it into an ICommand that then runs with the application context.
 * A new token only re-enqueues FcmRegistrationIntentService, which fetches the token and
 * subscribes to topics.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm

import android.content.Intent
import android.util.Log
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.ICommand
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command.factory.CommandFactory
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmListenerService : FirebaseMessagingService() {

    companion object {
        const val TAG = "FcmListenerService"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data: Map<String, String> = message.data
        Log.e(TAG, "Message received! $data")
        try {
            // The factory can return null for payloads it does not map, and then nothing runs.
            val command: ICommand? = CommandFactory.createCommand(data)
            command?.execute(applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "Error processing the message received!", e)
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        try {
            Log.d(TAG, "FCM token received")
            // The intent is empty because onHandleWork reads nothing from it.
            FcmRegistrationIntentService.enqueueWork(applicationContext, Intent())
        } catch (e: Exception) {
            Log.e(TAG, "Error on onNewToken", e)
        }
    }
}
