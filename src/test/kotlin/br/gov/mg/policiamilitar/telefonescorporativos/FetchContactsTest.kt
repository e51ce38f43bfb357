/*
 * Covers downloading contacts through the update button and swipe refresh. Contacts must land in
 * Room, in the platform phone book as name, phone, note, organization and photo rows, and in the
 * list. The web service's agenda for the testing IMEI drives each case. It is edited between
 * fetches to show updates and deletions, or removed to show the no-permission state. A custom
 * dispatcher forces an HTTP 500 and an unusable body.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.app.Activity
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.library.global.GlobalVariables
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.contacts.ContactService
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import java.util.Date
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import stubs.Host

class FetchContactsTest : AppTest() {

    /**
     * Returns one column of every ContactsContract.Data row of the given mimetype, sorted so
     * insertion order doesn't matter; photo blobs are given as their byte size because they can't
     * be read as text, and use closes the cursor even though return happens inside it.
     */
    private fun phoneBook(mimetype: String, column: String = "data1"): List<String> {
        app.contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(column), "mimetype = ?", arrayOf(mimetype), null)!!.use {
            val values = mutableListOf<String>()
            while (it.moveToNext()) values.add(if (column == Photo.PHOTO) "${it.getBlob(0).size} bytes" else it.getString(0))
            return values.sorted()
        }
    }

    private fun fetch(): Activity {
        val activity = Host.launch()
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        // Waits for both the on-screen message and the notification, since the two are raised
        // separately and the checks need the whole run finished.
        Host.idleUntil {
            texts(activity).contains("Contatos atualizados. As fotos serão atualizadas em segundo plano.") &&
                notifications.any { it.extras.getString("android.text") == "Agenda corporativa atualizada." }
        }
        return activity
    }

    @Test
    fun updateButtonFillsRoomPhoneBookAndList() {
        val activity = fetch()

        assertEquals(listOf("3133334444", "3133335555", "3133336666", "3133337777"), db.contactDao().all().map { it.phoneNumber }.sorted())
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.rvContacts).adapter!!.itemCount)
        // The leading-space name sorts first: an empty name gives the row text 5 BPM - Sala de
        // Operações after a space, and a complement such as P2 is appended after a dash.
        assertEquals(listOf(" 5 BPM - Sala de Operações", "JOSÉ SANTOS 3 BPM", "JOÃO DA SILVA 1 BPM", "MARIA SOUZA 2 BPM - P2"), phoneBook(StructuredName.CONTENT_ITEM_TYPE))
        assertEquals(listOf("3133334444", "3133335555", "3133336666", "3133337777"), phoneBook(Phone.CONTENT_ITEM_TYPE))
        assertEquals(List(4) { "TelCorp" }, phoneBook(Note.CONTENT_ITEM_TYPE))
        assertEquals(List(4) { "PMMG" }, phoneBook(Organization.CONTENT_ITEM_TYPE))
        // Only the count of photo rows is compared, one per contact, not the image bytes.
        assertEquals(4, phoneBook(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO).size)
    }

    @Test
    fun swipeRefreshAfterTheDataChangedUpdatesAndDeletes() {
        val activity = fetch()
        val agenda = server.agenda.getAsJsonArray(GlobalVariables.DEF_IMEI_FOR_TESTING)
        // Removing index 2 drops 3133336666 and changing comp at index 1 edits 3133335555, as the
        // assertions below show.
        agenda.remove(2)
        agenda[1].asJsonObject.addProperty("comp", "P3")

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, running what a swipe gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for the deletion and for the spinner to stop, so the checks below see the finished
        // sync.
        Host.idleUntil { db.contactDao().first("3133336666") == null && !swipe.isRefreshing }

        assertEquals("P3", db.contactDao().first("3133335555")!!.complement)
        assertEquals(listOf(" 5 BPM - Sala de Operações", "JOÃO DA SILVA 1 BPM", "MARIA SOUZA 2 BPM - P3"), phoneBook(StructuredName.CONTENT_ITEM_TYPE))
        assertEquals(listOf("3133334444", "3133335555", "3133337777"), phoneBook(Phone.CONTENT_ITEM_TYPE))
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rvContacts).adapter!!.itemCount)
    }

    @Test
    fun emptyAgendaErasesContactsAndMessages() {
        val activity = fetch()
        // A message is inserted so the test can show that an empty agenda clears messages too.
        db.messageDao().insert(Message("Aviso", "Texto", false, Date()))
        // Removing the IMEI's key leaves the server with no agenda for this device.
        server.agenda.remove(GlobalVariables.DEF_IMEI_FOR_TESTING)

        activity.findViewById<View>(R.id.btnUpdate).performClick()
        Host.idleUntil { texts(activity).contains("Você não tem permissão para acessar os telefones corporativos. Se acha que isto é um erro, contate o CTT.") }

        assertEquals(0, db.contactDao().size())
        assertEquals(0, db.messageDao().size())
        assertEquals(emptyList<String>(), phoneBook(Phone.CONTENT_ITEM_TYPE))
        assertTrue(PreferenceManager(app).getBoolean("telCorp.NO_CONTACTS_NO_PERMISSION"))
        assertTrue(activity.findViewById<View>(R.id.llEmptyList).isShown)
    }

    @Test
    fun failedCallsTakeTheirErrorPaths() {
        val activity = Host.launch()
        var body = ""
        // The dispatcher reads body on every request, so changing it between clicks changes the
        // next answer: an empty string gives HTTP 500, anything else is returned as the body with
        // status 200.
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (body.isEmpty()) MockResponse().setResponseCode(500) else MockResponse().setBody(body)
        }
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        Host.idleUntil { texts(activity).contains("Problemas de conexão com a Internet, verifique sua conexão.") }

        body = "{}"
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        // A body of {} succeeds over HTTP but holds no usable contacts, so ContactService logs its
        // processing error and Room stays empty.
        Host.idleUntil { ShadowLog.getLogsForTag(ContactService.TAG).any { it.msg == "Error processing response." } }
        assertEquals(0, db.contactDao().size())
    }
}

