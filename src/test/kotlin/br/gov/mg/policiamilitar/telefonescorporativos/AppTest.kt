package br.gov.mg.policiamilitar.telefonescorporativos

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.library.fcm.FcmTokenManager
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Host
import stubs.IntranetServer

/**
 * Runs each test with the stand-ins up, on a fresh app: the app's own singletons (and those of the
 * libraries it holds) outlive a Robolectric test, so they are cleared first.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: IntranetServer

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    val db: AppDatabase get() = AppDatabase.getInstance(app)!!

    @Before
    fun upHost() {
        // Closes the previous test's database before getInstance opens this test's.
        closeDatabase()
        AppDatabase.getInstance(app)
        // Without clearing, receivers registered in an earlier test would keep receiving this
        // test's broadcasts.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Snackbars still queued from an earlier test would otherwise hold back or hide this
        // test's ones.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
        // The cached factory holds the previous test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // This flag is static and would carry the previous test's registration state over.
        FcmTokenManager.setIsReceiverRegistered(false)
        server = Host.up()
    }

    /** Lets the app's background work finish first, so that it can't reach the next test. */
    @After
    fun downHost() {
        Host.idleUntil {
            // Only threads with app frames on their stack count; idle library pool threads don't
            // block the wait.
            Thread.getAllStackTraces().none { (thread, stack) ->
                thread != Thread.currentThread() && stack.any { it.className.startsWith("br.gov.mg.policiamilitar") }
            }
        }
        server.stop()
        // FirebaseApp keeps its instances statically across tests.
        FirebaseApp.clearInstancesForTest()
        Application.currentActivity = null
    }

    fun contact(phoneNumber: String, name: String, unit: String, complement: String? = null, policeNumber: String? = null) =
        Contact(phoneNumber).also {
            it.name = name; it.unit = unit; it.complement = complement; it.policeNumber = policeNumber
            // Inserted immediately, so the row exists before the test launches the activity.
            db.contactDao().insert(it)
        }

    /** The actions of the local broadcasts that listen() registered for, in the order received. */
    val received = mutableListOf<String>()

    fun listen(vararg actions: String) = actions.forEach { action ->
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            // All receivers add to one list, so the order holds across different actions.
            override fun onReceive(context: Context, intent: Intent) { received.add(intent.action!!) }
        }, IntentFilter(action))
    }

    val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    fun row(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.rvContacts)
        // Only laid-out holders are returned, so a position that is off screen throws here.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /** Closes and forgets the app's Room instance, so the next getInstance opens this test's file. */
        fun closeDatabase() {
            val instance = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (instance.get(null) as AppDatabase?)?.close()
            // Cleared after close, so a later getInstance can't hand back the closed instance.
            instance.set(null, null)
        }
    }

    /** Every text shown in the activity's window, snackbars included. */
    fun texts(activity: Activity): List<String> = Host.texts(activity.window.decorView)
}
