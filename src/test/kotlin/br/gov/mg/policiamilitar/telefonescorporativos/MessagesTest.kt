/*
 * Tests the message screen, reached through the main toolbar's messages item. It lists stored
 * messages newest first, reads a message on tap, and toggles read state or deletes on long press
 * after a dialog. It also reloads on the new-message broadcast, its menu deletes all or shows
 * help, and navigating up finishes it.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.MessageActivity
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Host

class MessagesTest : AppTest() {

    /**
     * Builds MessageActivity from the intent the main activity started, so it gets whatever extras
     * the real menu path sets.
     */
    private fun openFromMainMenu(): MessageActivity {
        val main = Host.launch()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_messages, 0)
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
    }

    /**
     * Every adapter position must be laid out; a row without a view holder makes the !! throw.
     */
    private fun rows(activity: MessageActivity) = activity.findViewById<RecyclerView>(R.id.rvMessages).let { list ->
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Clicks a button of the most recent dialog, then runs one 100 ms looper round so its effect
     * lands.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        Host.idleUntil { true }
    }

    @Test
    fun rowsNewestFirstTapReadsLongPressMarksAndDeletes() {
        db.messageDao().insert(Message("Antiga", "Texto antigo", true, Date(1_000)))
        // The later date puts "Nova" first. Being unread, it shows a tap prompt instead of its
        // body, while the read "Antiga" shows its text.
        db.messageDao().insert(Message("Nova", "Texto novo", false, Date(2_000)))
        val activity = openFromMainMenu()
        Host.idleUntil { rows(activity).size == 2 }
        assertTrue(texts(activity).containsAll(listOf("Nova", "Toque para ver a mensagem.", "Antiga", "Texto antigo")))
        assertTrue(texts(activity).indexOf("Nova") < texts(activity).indexOf("Antiga"))

        rows(activity)[0].performClick()
        Host.idleUntil { texts(activity).contains("Texto novo") }
        assertTrue(db.messageDao().all()[0].read)

        // A long press on the now read message, followed by the positive button, marks it unread;
        // doing the same again marks it read.
        rows(activity)[0].performLongClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        Host.idleUntil { texts(activity).contains("Mensagem marcada como não lida.") }
        assertEquals(false, db.messageDao().all()[0].read)
        rows(activity)[0].performLongClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        Host.idleUntil { texts(activity).contains("Mensagem marcada como lida.") }

        rows(activity)[1].performLongClick()
        // The negative button of the first dialog leads to deletion, which the positive button of
        // the next dialog confirms.
        answer(DialogInterface.BUTTON_NEGATIVE)
        answer(DialogInterface.BUTTON_POSITIVE)
        Host.idleUntil { texts(activity).contains("Mensagem excluída.") }
        assertEquals(listOf("Nova"), db.messageDao().all().map { it.title })
    }

    @Test
    fun menuDeletesAllAndHelpsAndBroadcastReloads() {
        val activity = openFromMainMenu()
        // The message is inserted after the screen opened, so it appears only through the reload
        // that the broadcast causes.
        db.messageDao().insert(Message("Aviso", "Texto", false, Date()))
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("new-message-received"))
        Host.idleUntil { texts(activity).containsAll(listOf("Aviso", "Nova mensagem recebida.")) }

        shadowOf(activity).clickMenuItem(R.id.action_delete_all)
        answer(DialogInterface.BUTTON_POSITIVE)
        Host.idleUntil { texts(activity).contains("Todas as mensagens foram excluídas.") }
        assertEquals(0, db.messageDao().size())
        assertTrue(activity.findViewById<View>(R.id.llEmptyList).isShown)

        shadowOf(activity).clickMenuItem(R.id.action_help)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }
}
