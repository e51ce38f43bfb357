package br.gov.mg.policiamilitar.telefonescorporativos

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Test
    fun storedContactsAppearAsRows() {
        val app = RuntimeEnvironment.getApplication()
        val contact = Contact("3133334444").apply { name = "SILVA 1BPM"; unit = "1BPM"; policeNumber = "1234567" }
        AppDatabase.getInstance(app)!!.contactDao().insert(contact)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvContacts)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
