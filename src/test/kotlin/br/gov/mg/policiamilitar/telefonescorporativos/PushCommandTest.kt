/*
 * Sends FCM data messages to FcmListenerService and checks each command. "notificacao" stores,
 * notifies and broadcasts unless the no-contacts-permission flag is set. "atualizar" runs the
 * contact sync, and anything else is only logged.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.MessageActivity
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmListenerService
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.Host

class PushCommandTest : AppTest() {

    /**
     * Builds a fresh service for each push and runs one looper round after delivering the message.
     */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(FcmListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("telcorp").setData(mapOf(*data)).build())
        Host.idleUntil { true }
    }

    @Test
    fun notificationIsStoredShownAndBroadcast() {
        listen("new-message-received")
        push("comando" to "notificacao", "titulo" to "Aviso", "mensagem" to "Reunião às 10h")
        // The command may come as flat keys or as JSON in a payload key, and both forms are
        // handled alike.
        push("payload" to """{"comando":"notificacao","titulo":"Outro","mensagem":"Texto"}""")

        assertEquals(listOf("Outro", "Aviso"), db.messageDao().all().map { it.title })
        assertEquals(listOf("new-message-received", "new-message-received"), received)
        // One notification remains and it carries the later title, so the second push takes the
        // place of the first.
        val notification = notifications.single()
        assertEquals("Outro", notification.extras.getString("android.title"))
        assertEquals(MessageActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationIsSkippedWithoutContactsPermission() {
        listen("new-message-received")
        // With this flag set, the push is dropped before anything is stored, shown or broadcast.
        PreferenceManager(app).setBoolean("telCorp.NO_CONTACTS_NO_PERMISSION", true)
        push("comando" to "notificacao", "titulo" to "Aviso", "mensagem" to "Texto")

        assertEquals(0, db.messageDao().size())
        assertTrue(notifications.isEmpty() && received.isEmpty())
    }

    @Test
    fun updateRunsTheSync() {
        listen("getting-from-server", "success")
        push("comando" to "atualizar")
        // The sync needs more than one looper round, so the test waits for its success broadcast.
        Host.idleUntil { received.contains("success") }

        assertEquals("getting-from-server", received.first())
        assertEquals(4, db.contactDao().size())
    }

    @Test
    fun unknownAndMissingCommandsOnlyLog() {
        // An unknown command and a message without one each log once under UnknownCommand.
        push("comando" to "reiniciar")
        push("titulo" to "Sem comando")

        assertEquals(2, ShadowLog.getLogsForTag("UnknownCommand").size)
        assertEquals(0, db.messageDao().size())
        assertTrue(notifications.isEmpty())
    }
}
