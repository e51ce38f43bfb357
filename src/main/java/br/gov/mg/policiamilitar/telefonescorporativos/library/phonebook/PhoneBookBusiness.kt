/*
 * Mirrors corporate directory entries into the device's Android contacts provider through the one
 * ContentResolver captured at construction. processContact builds a display name from a Contact,
 * asks searchContact whether the phone number is already present, then either inserts a new raw
 * contact or rewrites the name and note rows of every matching contact. updateContactPhoto reads a
 * stream into bytes and writes them to the photo row of each matching contact's first raw contact,
 * and deleteContact removes the contacts found by phone lookup. The write methods catch and log
 * exceptions instead of throwing, while searchContact lets query failures reach the caller.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.library.phonebook

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri.encode
import android.net.Uri.withAppendedPath
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.Contacts
import android.text.TextUtils
import android.util.Log

import br.gov.mg.policiamilitar.telefonescorporativos.R
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.Application
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.library.util.error.LogcatReporter

import java.io.ByteArrayOutputStream
import java.io.InputStream

class PhoneBookBusiness(context: Context?) {
    /**
     * A null context throws here at construction, so the nullable parameter type only defers that
     * failure to this line.
     */
    private val mContentResolver: ContentResolver = context!!.contentResolver

    /**
     * Adicionar contato na agenda de contatos
     */
    private fun addContact(mobileNumber: String?, displayName: String?, isUnit: Boolean) {
        // The raw-contact insert must stay the first operation: rawContactInsertIndex is 0, and
        // every data row below uses a back reference to the id produced by operation 0.
        val ops = ArrayList<ContentProviderOperation>()
        val rawContactInsertIndex = ops.size
        // Null account type and name create the raw contact without a sync account.
        ops.add(
            ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build()
        )
        // With a null displayName no structured-name row is queued, and the contact is inserted
        // without a name.
        if (displayName != null) {
            ops.add(
                ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex
                    )
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    )
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "")
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "")
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, "")
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, "")
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                    .build()
            )
        }
        // With a null mobileNumber no phone row is queued, so later PhoneLookup searches for this
        // contact will not find it.
        if (mobileNumber != null) {
            ops.add(
                ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex
                    )
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        mobileNumber
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                    )
                    .build()
            )
        }

        val appName: String = "PMMG"

        //add organization
        if (!TextUtils.isEmpty(appName)) {
            // The organization row marks the contact with the fixed company name as a work
            // organization.
            ops.add(
                ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                        ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                        rawContactInsertIndex
                    )
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        appName
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Organization.TYPE,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                    )
                    .build()
            )
        }
        val bm: Bitmap
        // processContact passes isUnit as true when the Contact has no person name, so entries for
        // a unit get the unit drawable and all others get the generic thumbnail.
        if (isUnit) {
            bm = BitmapFactory.decodeResource(
                Application.ctx!!.resources,
                R.drawable.unidade
            )
        } else {
            bm = BitmapFactory.decodeResource(
                Application.ctx!!.resources,
                R.drawable.thumb
            )
        }

        val photoStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect; the encoded bytes become the
        // PHOTO blob below.
        bm.compress(Bitmap.CompressFormat.PNG, 100, photoStream)

        val dataURI = ContactsContract.Data.CONTENT_URI
        // IS_SUPER_PRIMARY set to 1 makes this photo the contact's default one.
        ops.add(
            ContentProviderOperation.newInsert(dataURI)
                .withValueBackReference(
                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                    rawContactInsertIndex
                )
                .withValue(
                    ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY,
                    1
                )
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                )
                .withValue(
                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                    photoStream.toByteArray()
                )
                .build()
        )

        // The tag string is stored as a note on the contact; updateContact later rewrites this
        // same note row.
        if (!TextUtils.isEmpty(DEF_APP_FLAG)) {
            ops.add(
                ContentProviderOperation.newInsert(dataURI)
                    .withValueBackReference(
                        ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
                        rawContactInsertIndex
                    )
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                    )
                    .withValue(
                        ContactsContract.CommonDataKinds.Note.NOTE,
                        DEF_APP_FLAG
                    )
                    .build()
            )
        }

        try {
            // A failure here is only logged and reported, so callers cannot tell whether the
            // contact was created.
            mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: Exception) {
            Log.e(DEF_APP_FLAG, "Error saving contact in phonebook", e)
            LogcatReporter.reportExceptionWithLogcat(
                Exception("Error saving contact in phonebook", e)
            )
        }
    }

    /**
     * Returns the distinct aggregate contact ids whose phone numbers match the given number
     * through PhoneLookup. It returns null when the query yields no cursor, when there are no
     * matches, or when any exception is thrown. For example, two matching phone rows under contact
     * 12 produce the list ["12"].
     */
    private fun getContactID(number: String?): List<String>? {
        val contactUri = withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            encode(number)
        )
        val projection = arrayOf(ContactsContract.PhoneLookup._ID)
        val cursor: Cursor?
        val contactIds = ArrayList<String>()

        try {
            cursor = mContentResolver.query(contactUri, projection, null, null, null)
            // use closes the cursor on every path, including the early returns inside the block.
            cursor.use { c ->
                if (c == null) {
                    return null
                }
                while (c.moveToNext()) {
                    val contactId = c.getString(
                        c.getColumnIndexOrThrow(
                            ContactsContract.PhoneLookup._ID
                        )
                    )
                    // Duplicates are skipped because PhoneLookup can return one row for each
                    // matching number of the same contact.
                    if (!contactIds.contains(contactId)) {
                        contactIds.add(contactId)
                    }
                }

                // An empty result becomes null, so callers can bail out with a single elvis check.
                return if (contactIds.size > 0) {
                    contactIds
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the id of the first raw contact belonging to the aggregate contact, or 0 when the
     * query returns no cursor or no rows. contactId is a Long, so the interpolated selection can
     * only contain digits.
     */
    private fun getRawId(contactId: Long): Long {
        var rawId: Long = 0

        val selection = "contact_id='$contactId'"
        val cursor = mContentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf("_id"),
            selection,
            null,
            null
        )
        if (cursor != null) {
            try {
                // The break right after the first read makes this loop act like moveToFirst.
                while (cursor.moveToNext()) {
                    rawId = cursor.getLong(0)
                    break
                }
            } finally {
                cursor.close()
            }
        }
        return rawId
    }

    /**
     * Reports a photo only when the provider returns a stream and that stream decodes to a bitmap;
     * undecodable data counts as no photo.
     */
    private fun hasPhoto(contactId: Long): Boolean {
        val contactUri = ContentUris.withAppendedId(
            ContactsContract.Contacts.CONTENT_URI,
            contactId
        )
        val input: InputStream? = Contacts.openContactPhotoInputStream(
            mContentResolver,
            contactUri
        )
        if (input == null) {
            return false
        }
        val photo = BitmapFactory.decodeStream(input)
        return photo != null
    }

    /**
     * Writes the image bytes as the super-primary photo of one raw contact. It first looks up an
     * existing photo data row: if one is found, for example with id 57, that row is updated by
     * _id; otherwise photoRowAux stays -1 and a new row is inserted. A null cursor throws at the
     * !! below and is caught and reported like any other failure.
     */
    private fun setContactPhoto(byteArray: ByteArray, rawContactId: Long) {
        try {
            val values = ContentValues()
            // SQLite accepts == as equality, and rawContactId is a Long, so concatenating it
            // cannot inject text.
            val selection = ContactsContract.Data.RAW_CONTACT_ID +
                    " = " + rawContactId + " AND " +
                    ContactsContract.Data.MIMETYPE +
                    "=='" + Photo.CONTENT_ITEM_TYPE + "'"
            val dataURI = ContactsContract.Data.CONTENT_URI
            val c = mContentResolver.query(
                dataURI, null,
                selection, null, null
            )
            val idIdx = c!!.getColumnIndexOrThrow(ContactsContract.Data._ID)
            var photoRowAux = -1
            // Only the first photo row is used when a raw contact has several.
            if (c.moveToFirst()) {
                photoRowAux = c.getInt(idIdx)
            }
            c.close()

            values.put(
                ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                rawContactId
            )
            values.put(
                ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY,
                1
            )
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray)
            values.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
            )

            if (photoRowAux >= 0) {
                mContentResolver.update(dataURI, values, Photo._ID + " = " + photoRowAux, null)
            } else {
                mContentResolver.insert(dataURI, values)
            }
        } catch (e: Exception) {
            Log.e(DEF_APP_FLAG, "Error updating contact photo (setContactPhoto).", e)

            LogcatReporter.reportExceptionWithLogcat(
                Exception("Error updating contact photo (setContactPhoto).", e)
            )
        }

    }

    /**
     * Atualizar o contato na agenda de contatos.
     */
    private fun updateContact(phone: String?, name: String) {
        try {
            val ops = ArrayList<ContentProviderOperation>()
            // If no contact matches the number, the method returns without doing anything.
            val contactIds = getContactID(phone) ?: return
            for (contactId in contactIds) {
                var where = ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?"
                var whereParams = arrayOf(
                    contactId,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                val dataURI = ContactsContract.Data.CONTENT_URI

                //update name
                ops.add(
                    ContentProviderOperation
                        .newUpdate(dataURI)
                        .withSelection(where, whereParams)
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        )
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, "")
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, "")
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "")
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "")
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build()
                )

                where = ContactsContract.CommonDataKinds.Note.CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?"
                whereParams = arrayOf(
                    contactId,
                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                )


                //update note
                ops.add(
                    ContentProviderOperation
                        .newUpdate(dataURI)
                        .withSelection(where, whereParams)
                        .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                            ContactsContract.CommonDataKinds.Note.NOTE,
                            DEF_APP_FLAG
                        )
                        .build()
                )

                // update contact in phonebook
                mContentResolver.applyBatch(
                    ContactsContract.AUTHORITY,
                    ops
                )
            }
        } catch (e: Exception) {
            Log.e(DEF_APP_FLAG, "Erro atualizando contato na agenda: $name", e)
            LogcatReporter.reportExceptionWithLogcat(
                Exception("Erro atualizando contato na agenda: $name", e)
            )
        }
    }

    /**
     * The lint suppression covers getColumnIndex, which returns -1 when the column is missing;
     * getString would then throw, and the catch below absorbs it.
     */
    @SuppressLint("Range")
    fun deleteContact(phone: String?) {
        try {
            val cur = mContentResolver.query(
                withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    encode(phone)
                ), null, null, null, null
            )
            // Each lookup row yields a LOOKUP_KEY. Deleting the resulting Contacts lookup URI
            // removes the whole aggregate contact, not just the matching phone row.
            cur.use {
                if (cur != null) {
                    while (cur.moveToNext()) {
                        val lookupKey = cur.getString(
                            cur.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY)
                        )
                        val uri = withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey
                        )
                        mContentResolver.delete(uri, "_id", null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decides between insert and update using searchContact, then builds the display name from the
     * person name or, when that is empty, from the unit. A " - complement" suffix is added when a
     * complement is present. For example, an empty name with unit "Unit A" and complement "Desk"
     * gives "Unit A - Desk", while name "Alpha" with an empty complement gives "Alpha".
     */
    fun processContact(contact: Contact) {
        var contactName = searchContact(contact.phoneNumber)
        val name = if (TextUtils.isEmpty(contact.name)) {
            "${contact.unit}${
                if (!TextUtils.isEmpty(contact.complement)) {
                    " - ${contact.complement}"
                } else {
                    ""
                }
            }"
        } else {
            "${contact.name}${
                if (!TextUtils.isEmpty(contact.complement)) {
                    " - ${contact.complement}"
                } else {
                    ""
                }
            }"
        }

        // A match is by phone number only; a contact found but lacking a display name also takes
        // the add path, creating another entry.
        if (contactName == null) {
            addContact(contact.phoneNumber, name, TextUtils.isEmpty(contact.name))
        } else {
            updateContact(contact.phoneNumber, name)
        }
    }

    /**
     * Returns the display name of the first contact whose number matches, or null when the query
     * yields no cursor or no rows. The lint suppression again covers getColumnIndex possibly
     * returning -1.
     */
    @SuppressLint("Range")
    fun searchContact(number: String?): String? {
        val uri = withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            encode(number)
        )
        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        val cursor =
            mContentResolver.query(uri, projection, null, null, null)
                ?: return null
        if (cursor.moveToFirst()) {
            val contactName =
                cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
            if (!cursor.isClosed) {
                cursor.close()
            }
            return contactName
        }
        cursor.close()
        return null
    }

    /**
     * Atualizar foto do contato na agenda de contatos.
     */
    fun updateContactPhoto(phone: String?, input: InputStream) {
        try {
            input.use { ins ->
                ByteArrayOutputStream().use { output ->
                    val buffer = ByteArray(16384)
                    var n = 0
                    // read returns -1 only at end of stream; each other result n is the number of
                    // bytes to copy from the buffer.
                    while (-1 != ins.read(buffer, 0, buffer.size).also {
                            n = it
                        }) {
                        output.write(buffer, 0, n)
                    }

                    // The return inside the inline use blocks still closes both streams before the
                    // method exits.
                    val personIds = getContactID(phone) ?: return
                    for (personId in personIds) {
                        // getRawId returns 0 when the contact has no raw contact, and that 0 is
                        // passed on to setContactPhoto as is.
                        setContactPhoto(output.toByteArray(), getRawId(personId.toLong()))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(DEF_APP_FLAG, "Error updating contact photo (updateContactPhoto).", e)
            LogcatReporter.reportExceptionWithLogcat(
                Exception("Error updating contact photo (updateContactPhoto).", e)
            )
        }

    }

    companion object {
        /**
         * Serves both as the log tag and as the note text written into every contact this class
         * creates or updates.
         */
        private const val DEF_APP_FLAG = "TelCorp"
    }

}
