/*
 * Exercises the contact list rows of the launched main activity: the toolbar search filter, the
 * call button and the avatar popup. Each test inserts contacts into Room through AppTest.contact
 * before Host.launch, so the first load shows them. Dialing is checked through the next activity
 * recorded by Robolectric's shadow, so no call is placed.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Host

class ContactRowTest : AppTest() {

    @Test
    fun searchNarrowsByNameOrUnitAndCollapseBringsAllBack() {
        contact("3133334444", "JOÃO DA SILVA 1 BPM", "1 BPM")
        contact("3133335555", "MARIA SOUZA 2 BPM", "2 BPM")
        // Empty name plus a complement: its row reads 5 BPM - Sala de Operações, and the
        // lower-case query 5 bpm must still match it by unit.
        contact("3133337777", "", "5 BPM", complement = "Sala de Operações")
        val activity = Host.launch()
        // A lambda, so each poll reads the adapter's current count while the filter runs.
        val rows = { activity.findViewById<RecyclerView>(R.id.rvContacts).adapter!!.itemCount }
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()

        (search.actionView as SearchView).setQuery("maria", false)
        // Filtering completes asynchronously, so the test waits for the count instead of asserting
        // right after setQuery.
        Host.idleUntil { rows() == 1 }
        assertTrue(texts(activity).contains("MARIA SOUZA 2 BPM"))
        (search.actionView as SearchView).setQuery("5 bpm", false)
        Host.idleUntil { texts(activity).contains("5 BPM - Sala de Operações") }
        assertEquals(1, rows())

        search.collapseActionView()
        // Collapsing the search view drops the filter and all three rows return.
        Host.idleUntil { rows() == 3 }
    }

    @Test
    fun callButtonDialsTheNumber() {
        contact("3133334444", "JOÃO DA SILVA 1 BPM", "1 BPM")
        val activity = Host.launch()
        row(activity, 0).findViewById<View>(R.id.ibtnCall).performClick()
        // Lets queued work run so the click's activity start is recorded before it is read.
        Host.idleUntil { true }

        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:3133334444", dial.dataString)
    }

    @Test
    fun avatarOfAPoliceContactOpensThePopupWhoseButtonDials() {
        contact("3133334444", "JOÃO DA SILVA 1 BPM", "1 BPM", policeNumber = "1234567")
        contact("3133337777", "", "5 BPM")
        val activity = Host.launch()

        // The list puts the empty-named contact first; with no police number its avatar opens no
        // dialog, while row 1, the police contact, opens the popup.
        row(activity, 0).findViewById<View>(R.id.imageViewAvatar).performClick()
        assertEquals(null, ShadowDialog.getLatestDialog())
        row(activity, 1).findViewById<View>(R.id.imageViewAvatar).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<View>(R.id.btnCall).performClick()
        Host.idleUntil { true }
        assertEquals("tel:3133334444", shadowOf(activity).nextStartedActivity.dataString)
    }
}
