/*
 * Handles a notification command. Unless the preference flag telCorp.NO_CONTACTS_NO_PERMISSION is
 * set, execute saves the injected JSON's titulo and mensagem as a Message row, with false and the
 * current time. It then posts a system notification that opens MessageActivity and sends the local
 * broadcast new-message-received. The database write and the notification are guarded separately,
 * so a failure in one stops neither the other nor the broadcast.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.command

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.MessageActivity
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

//Command para enviar uma notificação ao usuário do aparelho
class NotifyUserCommand (private val data: JSONObject) : ICommand {


    /**
     * All values come from the JSON held in data, which CommandFactory passes in whole, so both
     * titulo and mensagem are expected at its top level.
     */
    override fun execute(ctx: Context) {
        val preferenceManager = PreferenceManager(ctx)
        // When this flag is true, nothing below runs: no database row, no notification and no
        // broadcast.
        val isContactsPermissionDenied = preferenceManager.getBoolean("telCorp.NO_CONTACTS_NO_PERMISSION")

        //Somente notifica se a permissão sobre a lista de contatos não foi negada
        if(!isContactsPermissionDenied) {

            val channelId = "br.gov.mg.policiamilitar.telefonescorporativos"
            val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every message still leaves a single channel.
            val channel = NotificationChannel(channelId, "TelCorp", NotificationManager.IMPORTANCE_DEFAULT)

            notificationManager.createNotificationChannel(channel)

            val builder = NotificationCompat.Builder(ctx, channel.id)
            //Gravar a mensagem no banco de dados para ser usada na central de mensagens posteriormente
            try {
                // The !! throws if getInstance returns null. The catch below absorbs that, along
                // with a missing titulo or mensagem key or an insert failure, and execution goes
                // on to the notification.
                val db : AppDatabase = AppDatabase.getInstance(ctx)!!
                val message = Message(data.getString("titulo"), data.getString("mensagem"), false, Date())
                db.messageDao().insert(message)
                Log.v(TAG, "Received message was saved!")

            } catch (e: Exception) {
                Log.e(TAG, "Error saving message", e)
            }

            // A JSONException here, from a missing titulo or mensagem, skips the notification but
            // not the broadcast that follows this try.
            try {

                builder.setContentTitle(data.getString("titulo"))
                        .setContentText(data.getString("mensagem"))
                        .setSmallIcon(R.mipmap.contatos_pb)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(data.getString("mensagem")))
                        .setAutoCancel(true)

                builder.setColor(ContextCompat.getColor(ctx, R.color.colorPrimary))


                val resultIntent = Intent(ctx, MessageActivity::class.java)
                // If a MessageActivity is already in the task, the activities above it are closed
                // rather than left stacked under it.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val resultPendingIntent: PendingIntent
                // From Android 12 (API 31, S), a PendingIntent must state its mutability. Older
                // versions also get FLAG_ONE_SHOT, so the intent can be sent only once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_MUTABLE)
                }else{
                    resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE)
                }
                builder.setContentIntent(resultPendingIntent)

                // using the same tag and Id causes the new notification to replace an existing one
                notificationManager.notify(0, builder.build())
            } catch (e: JSONException) {
                Log.e(TAG, "Error parsing the json to notify the user", e)
            }

            //Notificar atividade
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(Intent("new-message-received"))

        }

    }


    companion object {
        const val TAG = "NotifyUserCommand"
    }
}
