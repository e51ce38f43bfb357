/*
 * The start: runs the app as Android would, inside Robolectric (its host here). It brings up the
 * stand-ins (IntranetServer, ContactsProviderStub), creates the manifest's Application, launches
 * the launcher activity from its launcher intent, answers the permission request as a user who
 * allows it, prints what the main screen shows and writes target/main-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart (see the README).
 */
package stubs

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = Host.up()
        try {
            val activity = Host.launch()
            println(Host.describe(activity))
            val root = activity.window.decorView
            val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(screenshot))
            File("target/main-screen.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/main-screen.png")
        } finally {
            server.stop()
        }
    }
}

/** The host's part that the start and the tests share. */
object Host {

    /** Registers the stand-in phone book and starts the stand-in web service. */
    fun up(): IntranetServer {
        Robolectric.setupContentProvider(ContactsProviderStub::class.java, ContactsContract.AUTHORITY)
        return IntranetServer().start()
    }

    /** Launches the app's launcher activity and grants what it asks for, as a user would. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(activity).lastRequestedPermission?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        idleUntil { true }
        return activity
    }

    /**
     * Runs the main looper until the condition holds, giving background work up to 20 s. Each round
     * moves Robolectric's clock on by 100 ms, so work that the looper holds for later (a snackbar's
     * timing) comes due without waiting for real time.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("condition not met in 20 s")
    }

    /** The texts of the visible text views under the view, in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** The title and the texts of the visible views of the content, one line each. */
    fun describe(activity: Activity): String {
        val content = texts(activity.findViewById(br.gov.mg.policiamilitar.telefonescorporativos.R.id.content))
        return (listOf("Title: " + (activity as AppCompatActivity).supportActionBar!!.title) +
            content.filter { it.isNotEmpty() }.map { "  $it" }).joinToString("\n")
    }
}
