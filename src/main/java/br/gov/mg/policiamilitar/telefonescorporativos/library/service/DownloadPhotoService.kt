/*
 * Work arrives through JobIntentService: enqueueWork queues an Intent carrying policeNumber,
 * phoneNumber and forcePhotoUpdate, and onHandleWork handles each Intent off the main thread. A
 * job that isn't forced returns early when the full photo file already exists. Otherwise it
 * fetches the bytes from the API client and scales a thumbnail before writing anything. A failure
 * inside the download is logged and reported to Crashlytics with logcat rather than thrown.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.service

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.core.app.FixedJobIntentService
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.ContactPhotoUpdate
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.APIClient
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.IAPIInterface
import br.gov.mg.policiamilitar.telefonescorporativos.library.http.retrofit.base.ResponseFailureException
import br.gov.mg.policiamilitar.telefonescorporativos.library.phonebook.PhoneBookBusiness
import br.gov.mg.policiamilitar.telefonescorporativos.library.storage.DataManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Downloads the photo of one contact, keeps it as "<np>_full.jpg" and "<np>_mini.jpg" in filesDir,
 * sets it on the phone book contact and broadcasts "download-mini" so the rows are redrawn.
 */
class DownloadPhotoService : FixedJobIntentService() {

    companion object {
        const val TAG = "DownloadPhotoService"
        /**
         * Distinct from FcmRegistrationIntentService.JOB_ID (2).
         */
        const val JOB_ID = 3
        /**
         * Side in pixels of the square thumbnail; createScaledBitmap does not keep the aspect
         * ratio, so a 300×400 photo becomes 96×96.
         */
        private const val DEF_MINI_SIZE = 96

        fun enqueueWork(context: Context, work: Intent) {
            // All work enqueued under this JOB_ID goes to this service's one queue.
            JobIntentService.enqueueWork(context, DownloadPhotoService::class.java, JOB_ID, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val photoUpdate = ContactPhotoUpdate(
            intent.getStringExtra("policeNumber"),
            intent.getStringExtra("phoneNumber"),
            intent.getBooleanExtra("forcePhotoUpdate", false)
        )
        // With policeNumber 1234567 this is 1234567_full.jpg; a missing extra interpolates as
        // null_full.jpg.
        val fullName = "${photoUpdate.policeNumber}_full.jpg"

        // A job that is not forced only fetches a photo that is still missing.
        if (!photoUpdate.isForcePhotoUpdate && DataManager.getImageFile(fullName, this).exists()) {
            return
        }

        try {
            val apiService = APIClient().getClientWithoutKeepAlive(this).create(IAPIInterface::class.java)
            // execute() blocks until the response arrives, which onHandleWork's background thread
            // allows; the !! throws NullPointerException if getPhoto returns null, and the catch
            // below takes it.
            val response = apiService.getPhoto(photoUpdate.policeNumber)!!.execute()
            if (!response.isSuccessful) {
                // A non-2xx response is turned into an exception so it reaches the same catch; a
                // 404 gives DEF_NOT_OK_MESSAGE followed by 404.
                throw ResponseFailureException(APIClient.DEF_NOT_OK_MESSAGE + response.code(), response)
            }
            val photo = response.body()!!.bytes()

            // decodeByteArray returns null for bytes that aren't an image; createScaledBitmap then
            // throws before any file is written, so earlier files stay as they were.
            val photoBitmap = BitmapFactory.decodeByteArray(photo, 0, photo.size)
            val mini = ByteArrayOutputStream()
            Bitmap.createScaledBitmap(photoBitmap, DEF_MINI_SIZE, DEF_MINI_SIZE, true)
                .compress(Bitmap.CompressFormat.JPEG, 90, mini)

            DataManager.writeResponseBodyToDisk(photo, fullName, this)
            DataManager.writeResponseBodyToDisk(mini.toByteArray(), "${photoUpdate.policeNumber}_mini.jpg", this)
            PhoneBookBusiness(this).updateContactPhoto(photoUpdate.phoneNumber, ByteArrayInputStream(photo))

            // Sent last, once both files exist and the contact is updated, so receivers that
            // redraw rows find the new thumbnail.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("download-mini"))
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading photo: $photoUpdate", e)
            LogcatReporter.reportExceptionWithLogcat(Exception("Error downloading photo: $photoUpdate", e))
        }
    }
}
