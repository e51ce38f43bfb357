/*
 * Checks FCM registration inside the app. FcmTokenManager.refresh must subscribe to the block,
 * global and telcorp topics and store sentTokenToServer as true, and its completion must be logged
 * by FcmRegistrationCompleteReceiver. A second run of the registration service, whose token task
 * fails, must leave the flag false and add no log line. The other test sends the package-replaced
 * broadcast and waits for a dialog to show.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.content.Intent
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmRegistrationIntentService
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmTokenManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.Host

/** The first test stands in Google's token service and Play services check; the second runs without Play services, as this host is. */
class FcmRegistrationTest : AppTest() {

    @Test
    fun refreshRegistersSubscribesAndReportsCompletion() {
        val messaging = mock(FirebaseMessaging::class.java)
        val playServices = mock(GoogleApiAvailability::class.java)
        `when`(playServices.isGooglePlayServicesAvailable(any())).thenReturn(ConnectionResult.SUCCESS)
        // Both static mocks end when their use blocks close, so later tests reach the real
        // getInstance again.
        mockStatic(FirebaseMessaging::class.java).use { firebase ->
            mockStatic(GoogleApiAvailability::class.java).use { google ->
                firebase.`when`<FirebaseMessaging> { FirebaseMessaging.getInstance() }.thenReturn(messaging)
                google.`when`<GoogleApiAvailability> { GoogleApiAvailability.getInstance() }.thenReturn(playServices)
                // Tasks.forResult returns a task that has already completed, so nothing waits on a
                // token request.
                `when`(messaging.token).thenReturn(Tasks.forResult("token"))

                FcmTokenManager.refresh(app)
                // Completion is seen through the receiver's log line, written only once the
                // receiver runs.
                Host.idleUntil { ShadowLog.getLogsForTag("FcmRegCompleteReceiver").isNotEmpty() }
                listOf("block", "global", "telcorp").forEach { verify(messaging).subscribeToTopic(it) }
                assertTrue(PreferenceManager(app).getBoolean("sentTokenToServer"))
                assertEquals("FCM registration complete: token sent.", ShadowLog.getLogsForTag("FcmRegCompleteReceiver").single().msg)

                // The flag is cleared first so the next assertion proves the failing run did not
                // set it.
                PreferenceManager(app).setBoolean("sentTokenToServer", false)
                `when`(messaging.token).thenReturn(Tasks.forException(Exception("no token")))
                FcmRegistrationIntentService.enqueueWork(app, Intent())
                Host.idleUntil { true }
                assertFalse(PreferenceManager(app).getBoolean("sentTokenToServer"))
                // A count still at one shows that the failing run produced no new receiver log.
                assertEquals(1, ShadowLog.getLogsForTag("FcmRegCompleteReceiver").size)
            }
        }
    }

    @Test
    fun withoutPlayServicesThePackageUpdateShowsTheResolutionDialog() {
        Host.launch()
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        // getLatestDialog is null until some dialog has been shown, hence the safe call.
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }
}
