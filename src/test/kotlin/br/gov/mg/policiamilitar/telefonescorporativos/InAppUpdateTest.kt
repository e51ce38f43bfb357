/*
 * Checks that, with Play Core's fake manager offering an update, launching the app opens the
 * immediate update flow, and that a finished flexible download brings up the snackbar that offers
 * to complete the install.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.mockStatic
import stubs.Host

/** Google Play's side of the update is stood in by Play Core's own FakeAppUpdateManager. */
class InAppUpdateTest : AppTest() {

    @Test
    fun downloadedUpdateShowsTheCompleteSnackbar() {
        val play = FakeAppUpdateManager(app)
        play.setUpdateAvailable(2)
        // The static stub of AppUpdateManagerFactory.create holds only inside use, so the activity
        // must be launched there to receive the fake.
        mockStatic(AppUpdateManagerFactory::class.java).use { factory ->
            factory.`when`<Any> { AppUpdateManagerFactory.create(any()) }.thenReturn(play)
            val activity = Host.launch()
            assertTrue(play.isImmediateFlowVisible)

            // The fake reports install states of flexible flows only.
            play.userRejectsUpdate()
            // After the immediate flow is rejected, a flexible flow is started on the same update
            // info, so the fake's accept, start and complete steps can follow.
            play.startUpdateFlowForResult(play.appUpdateInfo.result, AppUpdateType.FLEXIBLE, activity, 0)
            play.userAcceptsUpdate()
            play.downloadStarts()
            play.downloadCompletes()
            Host.idleUntil { texts(activity).containsAll(listOf("Atualização quase finalizada!", "COMPLETAR")) }
        }
    }
}
