/*
 * Drives the main screen in Robolectric: the context and toast set at start, stored contacts shown
 * as rows, the empty view, and the outcome of a denied or granted permission request.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Host

class MainScreenTest : AppTest() {

    @Test
    fun startSetsContextAndToastsWithoutPlayServices() {
        // No activity is launched here, so the test waits up to 20 s for the toast raised during
        // start before checking it.
        Host.idleUntil { ShadowToast.getLatestToast() != null }
        assertSame(app, Application.ctx)
        assertEquals("Seu dispositivo não suporta a utilização da funcionalidade de notificações", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storedContactsAppearAsRows() {
        contact("3133334444", "JOÃO DA SILVA 1 BPM", "1 BPM", policeNumber = "1234567")
        contact("3133335555", "MARIA SOUZA 2 BPM", "2 BPM", complement = "P2", policeNumber = "7654321")
        contact("3133337777", "", "5 BPM", complement = "Sala de Operações")
        val activity = Host.launch()

        // Each row's title is the name, joined to the complement with " - " when one is set, and
        // it falls back to the unit when the name is empty: "MARIA SOUZA 2 BPM" with "P2" gives
        // "MARIA SOUZA 2 BPM - P2", and the empty name with "5 BPM" gives "5 BPM - Sala de
        // Operações".
        assertTrue(texts(activity).containsAll(listOf("Telefones Corporativos", "JOÃO DA SILVA 1 BPM", "3133334444",
            "MARIA SOUZA 2 BPM - P2", "3133335555", "5 BPM - Sala de Operações", "3133337777")))
        assertFalse(activity.findViewById<View>(R.id.llEmptyList).isShown)
    }

    @Test
    fun emptyTableShowsTheEmptyViewWithTheUpdateButton() {
        val activity = Host.launch()
        assertTrue(activity.findViewById<View>(R.id.btnUpdate).isShown)
        assertTrue(activity.findViewById<View>(R.id.txtImeiDevice).isShown)
        assertFalse(activity.findViewById<View>(R.id.rvContacts).isShown)
    }

    @Test
    fun permissionDenialGoesHomeAndGrantLoadsContacts() {
        // Built directly rather than by Host.launch, so the permission request stays unanswered
        // and its code and permissions can be replayed.
        val denied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Host.idleUntil { texts(denied).contains("Aplicativo sem permissão no sistema operacional.") }
        val home = shadowOf(denied).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))

        val granted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        contact("3133334444", "JOÃO DA SILVA 1 BPM", "1 BPM")
        // The contact is stored after setup, so it can only show up through the load that the
        // grant starts.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Host.idleUntil { texts(granted).contains("JOÃO DA SILVA 1 BPM") }
    }
}
