/*
 * Reconciles a JSON array of contacts from the web service with the Room contact table and the
 * device phone book, then queues photo downloads and posts a notification. run first uses two
 * preference keys to decide whether photo downloads must be forced. It then decodes each JSON
 * entry into a Contact and matches stored contacts to those entries by phone number, sorting them
 * into deletions and inserts or updates. Those changes are applied to both the database and the
 * phone book through PhoneBookBusiness, followed by a local "success" broadcast. Unless erase is
 * set, each stored contact with a police number then gets a DownloadPhotoService job, and any
 * exception is reported through LogcatReporter.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.AppDatabase
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.library.phonebook.PhoneBookBusiness
import br.gov.mg.policiamilitar.telefonescorporativos.library.preferences.PreferenceManager
import br.gov.mg.policiamilitar.telefonescorporativos.library.service.DownloadPhotoService
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter
import com.google.gson.JsonArray
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * When contactsWS is null, run returns right after the reset check, with no broadcast, no sync and
 * no notification, though the one-time table wipe may already have happened.
 */
class PhoneBookRunnable(private val contactsWS: JsonArray?,
                        private val context: Context,
                        private val erase: Boolean = false) : Runnable {

    companion object {
        private val TAG: String = PhoneBookRunnable::class.java.simpleName
    }

    override fun run() {
        try {
            Log.d(TAG, "Check if all photos must be updated (START).")

            // If you want to reset all photos connected to all your contact book, increment the value bellow.
            val resetAllContactsFrom = "resetAllContactPhotos4"

            // Default date format.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // The reset will be executed more than once, but only if the system date is lower than the stored date.
            var forceReset = false
            // Holds a yyyy-MM-dd string; until a date is stored, it is whatever the preference
            // returns for the unset key.
            var resetToDateVal: String?

            val preferenceManager = PreferenceManager(context)

            // Return the date to reset, if there is one.
            resetToDateVal = preferenceManager.getString(resetAllContactsFrom)

            // The else-if means the run that wipes the table does not store a reset date. A later
            // run with no stored date writes one, and forcing lasts until that date.
            if (TextUtils.isEmpty(preferenceManager.getString("resetAllContactsDone4"))) {
                // The contact reset has not been done yet, so the stored contacts must be deleted.
                val db = AppDatabase.getInstance(context)
                db!!.contactDao().deleteAll()
                preferenceManager.setString("resetAllContactsDone4", "true")
                forceReset = true
            } else if (TextUtils.isEmpty(resetToDateVal)) {
                // Now, we define 2 days from now to reset all photos.
                val resetToDate = Calendar.getInstance()
                // A run on day D stores D+2 in the yyyy-MM-dd pattern built above.
                resetToDate.add(Calendar.DATE, 2)
                resetToDateVal = sdf.format(resetToDate.time)
                preferenceManager.setString(resetAllContactsFrom, resetToDateVal)
            }

            // If there is a valid date for reset, check if we have passed the date. If we have not, force the reset.
            if (resetToDateVal != null) {
                // If parsing fails, for example on an empty stored value, the exception is only
                // printed and forceReset keeps whatever value it already has.
                try {
                    // Parse the date on which this batch reset finishes.
                    val resetToDate = sdf.parse(resetToDateVal)

                    // Get the local time.
                    val localTime = Calendar.getInstance().time

                    // Check if we are still in the range to reset all the photos
                    // or we have to apply a standard behavior and only get the missing photos.
                    if (resetToDate != null && localTime.time < resetToDate.time) {
                        forceReset = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            Log.d(TAG, "Check if all photos must be updated (DONE).")
            val availableContactsFromWS: MutableList<Contact> = ArrayList()

            if (contactsWS == null) {
                return
            }

            val contactsListSize = contactsWS.size()

            // Each element must be an object with tel, nome, uni and comp. A missing key throws
            // outside the UnsupportedEncodingException catch, so the outer catch ends the whole
            // run.
            for (i in 0 until contactsListSize) {
                val contactObj = contactsWS[i].asJsonObject
                val contact = Contact(contactObj.get("tel").asString)
                try {
                    // nome, comp and np are Base64-decoded and read as ISO-8859-1, while uni is
                    // used as sent. trim strips spaces and control characters, and the stored name
                    // becomes the name followed by a space and the unit, e.g. "Silva" and "12BPM"
                    // give "Silva 12BPM".
                    var value = String(Base64.decode(contactObj.get("nome").asString.toByteArray(), Base64.DEFAULT), Charset.forName("iso-8859-1")).trim { it <= ' ' }
                    val uni = contactObj.get("uni").asString.trim { it <= ' ' }
                    val comp = String(Base64.decode(contactObj.get("comp").asString.toByteArray(), Base64.DEFAULT), Charset.forName("iso-8859-1")).trim { it <= ' ' }
                    contact.name = "$value $uni"
                    contact.unit = uni
                    contact.complement = comp
                    if (contactObj.has("np")) {
                        contact.policeNumber = String(Base64.decode(contactObj.get("np").asString.toByteArray(), Base64.DEFAULT), Charset.forName("iso-8859-1")).trim { it <= ' ' }
                    }
                    availableContactsFromWS.add(contact)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }

            val phoneBookBusiness = PhoneBookBusiness(context)
            val deleteContacts: MutableList<Contact> = ArrayList()
            val updateAddContacts: MutableList<Contact> = ArrayList()
            val updateAllPolicePhotoContacts: MutableList<String?> = ArrayList()
            val db = AppDatabase.getInstance(context)
            // Each stored contact is matched by phone number against the decoded list. Removing
            // the matched entry means only numbers absent from the table remain afterwards. If a
            // number appears twice in the list, only the first copy is consumed, and later copies
            // are added again below.
            for (contact in db!!.contactDao().all()) {
                var contactFromWS: Contact? = null

                for (contactWS in availableContactsFromWS) {
                    if (contactWS.phoneNumber == contact.phoneNumber) {
                        contactFromWS = contactWS
                        break
                    }
                }

                if (contactFromWS == null) {
                    deleteContacts.add(contact)
                } else {
                    availableContactsFromWS.remove(contactFromWS)
                    val contactAndroid = phoneBookBusiness.searchContact(contact.phoneNumber)
                    // An update is queued when any field differs, when the phone book has no entry
                    // for the number, or when that entry's text lacks the stored trimmed name.
                    if (!Contact.isAllFieldsEqual(contact, contactFromWS) || TextUtils.isEmpty(contactAndroid) || !contactAndroid!!.contains(contact.name!!.trim { it <= ' ' })) {
                        updateAddContacts.add(contactFromWS)
                    }
                }
            }

            // Whatever was left unmatched is new and goes through the same insert path.
            updateAddContacts.addAll(availableContactsFromWS)

            // Numbers no longer sent by the service are removed from both the phone book and the
            // table.
            for (contact in deleteContacts) {
                phoneBookBusiness.deleteContact(contact.phoneNumber)
                db.contactDao().delete(contact)
            }

            for (contact in updateAddContacts) {
                // The lookup by phone number decides between insert and update, because the list
                // mixes new and changed contacts.
                val existingContact = db.contactDao().first(contact.phoneNumber)
                if (existingContact == null) {
                    db.contactDao().insert(contact)
                } else {
                    db.contactDao().update(contact)
                }
                // Police numbers of contacts written here are collected so their photos are
                // re-downloaded even without a forced reset.
                phoneBookBusiness.processContact(contact)
                if (!TextUtils.isEmpty(contact.policeNumber)) {
                    updateAllPolicePhotoContacts.add(contact.policeNumber)
                }
            }

            // With erase set, the broadcast carries an erase flag and the run ends before photo
            // jobs and the notification.
            if (erase) {
                val intent = Intent("success")
                intent.putExtra("erase", true)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                return
            } else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("success"))
            }

            // Iterates the table after all changes, so every remaining contact with a police
            // number gets a job. The force flag is true only under forceReset or when the contact
            // was written in this run.
            for (contact in db.contactDao().all()) {
                if (!TextUtils.isEmpty(contact.policeNumber)) {
                    val serviceIntent = Intent(context, DownloadPhotoService::class.java)
                    serviceIntent.putExtra("policeNumber", contact.policeNumber)
                    serviceIntent.putExtra("phoneNumber", contact.phoneNumber)
                    serviceIntent.putExtra("forcePhotoUpdate", !TextUtils.isEmpty(contact.policeNumber) && (forceReset || updateAllPolicePhotoContacts.contains(contact.policeNumber)))
                    DownloadPhotoService.enqueueWork(context, serviceIntent)
                }
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists with the same id is a no-op, so repeating
            // this on every run is harmless.
            val notificationChannel = NotificationChannel("br.gov.mg.policiamilitar.telefonescorporativos", "TelCorp", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
            val notification = NotificationCompat.Builder(context, notificationChannel.id)
                    .setContentTitle("Telefones Corporativos PMMG.")
                    .setContentText("Agenda corporativa atualizada.")
                    .setSmallIcon(R.mipmap.contatos_pb)
                    .setColor(ContextCompat.getColor(Application.ctx!!, R.color.colorPrimary))
                    .build()
            // The fixed id 1 makes each run replace the previous sync notification instead of
            // stacking a new one.
            notificationManager.notify(1, notification)
        } catch (e: Exception) {
            e.printStackTrace()
            // Wraps the cause so the report names the contact processing step, and the runnable
            // never rethrows.
            LogcatReporter.reportExceptionWithLogcat(Exception("Error processing contacts from WS.", e))
        }
    }
}
