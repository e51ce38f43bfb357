/*
 * Covers storage outside the app's screens: Room's migration of a hand-built version-1 database,
 * and DataManager's writing, reading, comparing and deleting of image files.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.database.sqlite.SQLiteDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.library.storage.DataManager
import java.util.Date
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun versionOneDatabaseMigratesItsMessagesAsRead() {
        // This runs first so that AppDatabase.getInstance below opens the hand-built file rather
        // than a database that is already open.
        AppTest.closeDatabase()
        val file = app.getDatabasePath("TelCorp.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE Contact (phoneNumber TEXT NOT NULL, name TEXT, unit TEXT, complement TEXT, policeNumber TEXT, PRIMARY KEY(phoneNumber))")
            it.execSQL("CREATE INDEX index_Contact_phoneNumber ON Contact (phoneNumber)")
            // The version-1 Message table has no read column, which the migration has to supply.
            it.execSQL("CREATE TABLE Message (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, body TEXT, creationDate TEXT)")
            it.execSQL("INSERT INTO Message (title, body, creationDate) VALUES (?, ?, ?)", arrayOf("Aviso", "Texto", "1700000000000"))
            // Setting version 1 makes Room run its migrations from version 1 on the next open.
            it.version = 1
        }

        val message = AppDatabase.getInstance(app)!!.messageDao().all().single()
        assertEquals("Aviso", message.title)
        // Messages carried over from version 1 come out marked as read.
        assertTrue(message.read)
        // The creationDate text "1700000000000" is read back as that many milliseconds.
        assertEquals(Date(1_700_000_000_000), message.creationDate)
    }

    @Test
    fun dataManagerWritesReadsComparesAndDeletes() {
        val bytes = byteArrayOf(1, 2, 3)
        // The stream form returns the file it wrote, which is the same file getImageFile gives for
        // that name.
        val written = DataManager.writeResponseBodyToDisk(bytes.inputStream(), "a_full.jpg", app)!!
        DataManager.writeResponseBodyToDisk(bytes, "a_mini.jpg", app)
        assertEquals(DataManager.getImageFile("a_full.jpg", app), written)
        assertArrayEquals(bytes, DataManager.getFileInBytes(written))
        assertArrayEquals(bytes, DataManager.getBytesFromInputStream(DataManager.getImageFile("a_mini.jpg", app).inputStream()))
        assertTrue(DataManager.isEquals(bytes, DataManager.getFileInBytes(DataManager.getImageFile("a_mini.jpg", app))))
        // Arrays whose content or length differ compare as not equal, as [1,2,3] against [1,2]
        // shows.
        assertFalse(DataManager.isEquals(bytes, byteArrayOf(1, 2)))
        // A missing file reads as an empty array instead of throwing.
        assertEquals(0, DataManager.getFileInBytes(DataManager.getImageFile("missing.jpg", app)).size)

        assertTrue(DataManager.deleteImageFile("a_full.jpg", app))
        assertFalse(written.exists())
        // Deleting a file that is already gone still returns true.
        assertTrue(DataManager.deleteImageFile("a_full.jpg", app))
    }
}
