/*
 * Runs DownloadPhotoService jobs against IntranetServer and the phone book. A fetched photo is
 * saved full size and as a mini file, set as the contact's phone book photo, and announced with a
 * download-mini broadcast. A job whose full file already exists, or whose photo the server lacks,
 * leaves files, photo and broadcasts as they were.
 */
package br.gov.mg.policiamilitar.telefonescorporativos

import android.content.Intent
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Photo
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.library.phonebook.PhoneBookBusiness
import br.gov.mg.policiamilitar.telefonescorporativos.library.service.DownloadPhotoService
import br.gov.mg.policiamilitar.telefonescorporativos.library.storage.DataManager
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.Host
import stubs.IntranetServer

class PhotoDownloadTest : AppTest() {

    private fun download(policeNumber: String, force: Boolean) {
        DownloadPhotoService.enqueueWork(app, Intent().putExtra("policeNumber", policeNumber)
            .putExtra("phoneNumber", "3133334444").putExtra("forcePhotoUpdate", force))
        Host.idleUntil { true }
    }

    /**
     * Reads the photo blob of the first photo data row in the phone book; setUpContact supplies
     * that row even before any download.
     */
    private fun phoneBookPhoto(): ByteArray =
        app.contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(Photo.PHOTO), "mimetype = ?", arrayOf(Photo.CONTENT_ITEM_TYPE), null)!!
            .use { it.moveToFirst(); it.getBlob(0) }

    private fun setUpContact() {
        PhoneBookBusiness(app).processContact(Contact("3133334444").apply { name = "JOÃO DA SILVA 1 BPM"; unit = "1 BPM" })
        listen("download-mini")
    }

    @Test
    fun queuedJobWritesTheFilesSetsThePhoneBookPhotoAndBroadcasts() {
        setUpContact()
        download("1234567", force = false)

        val photo = File(IntranetServer.DIR, "photos/1234567.jpg").readBytes()
        assertArrayEquals(photo, DataManager.getFileInBytes(DataManager.getImageFile("1234567_full.jpg", app)))
        assertTrue(DataManager.getImageFile("1234567_mini.jpg", app).length() > 0)
        // The phone book gets the full-size bytes, not the mini file.
        assertArrayEquals(photo, phoneBookPhoto())
        assertEquals(listOf("download-mini"), received)
    }

    @Test
    fun jobsThatFetchNothing() {
        setUpContact()
        val thumb = phoneBookPhoto()
        DataManager.writeResponseBodyToDisk(byteArrayOf(1, 2, 3), "1234567_full.jpg", app)

        download("1234567", force = false)
        // With a full file already on disk and force off, the job sends no request at all, and the
        // file keeps its bytes.
        assertEquals(0, server.server.requestCount)
        assertArrayEquals(byteArrayOf(1, 2, 3), DataManager.getFileInBytes(DataManager.getImageFile("1234567_full.jpg", app)))

        download("9999999", force = true)
        // When forced, the job asks the server once. IntranetServer answers 404 because
        // photos/9999999.jpg is not a file, so nothing is written or broadcast.
        assertEquals(1, server.server.requestCount)
        assertFalse(DataManager.getImageFile("9999999_full.jpg", app).exists())
        assertArrayEquals(thumb, phoneBookPhoto())
        assertEquals(emptyList<String>(), received)
    }
}
