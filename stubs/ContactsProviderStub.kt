/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * lacks: an in-memory SQLite phone book that answers only what PhoneBookBusiness asks of it.
 * The start and the tests register it with Robolectric.setupContentProvider.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName

class ContactsProviderStub : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // The phone book lives in memory and starts empty each time the provider is created,
        // unlike the device's persistent one.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)")
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, is_super_primary INTEGER, " +
            (1..14).joinToString("") { "data$it TEXT, " } + "data15 BLOB)")
        return true
    }

    /** Each raw contact makes its own contact, whose id (and lookup key) is the raw contact's id. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values)
        return when (MATCHER.match(uri)) {
            RAW_CONTACTS -> {
                val id = db.insert("raw_contacts", null, row)
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", arrayOf(id))
                ContentUris.withAppendedId(uri, id)
            }
            DATA -> {
                row.put(ContactsContract.Data.CONTACT_ID, contactIdOf(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)))
                ContentUris.withAppendedId(uri, db.insert("data", null, row))
            }
            else -> throw IllegalArgumentException("Unsupported insert: $uri")
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        require(MATCHER.match(uri) == DATA) { "Unsupported update: $uri" }
        val row = ContentValues(values)
        row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)?.let { row.put(ContactsContract.Data.CONTACT_ID, contactIdOf(it)) }
        return db.update("data", row, selection, selectionArgs)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        return when (MATCHER.match(uri)) {
            RAW_CONTACTS -> db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder)
            DATA -> db.query("data", projection, selection, selectionArgs, null, null, sortOrder)
            // Matches the number only by exact text in data1 and gives the contact id, as text,
            // for the lookup key; the real phone_lookup compares numbers loosely and hands out
            // opaque lookup keys.
            PHONE_LOOKUP -> db.rawQuery(
                "SELECT phone.contact_id AS _id, name.data1 AS display_name, CAST(phone.contact_id AS TEXT) AS lookup " +
                    "FROM data phone LEFT JOIN data name ON name.contact_id = phone.contact_id AND name.mimetype = ? " +
                    "WHERE phone.mimetype = ? AND phone.data1 = ?",
                arrayOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, uri.lastPathSegment))
            CONTACT_PHOTO -> db.rawQuery(
                "SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ?",
                arrayOf(uri.pathSegments[1], Photo.CONTENT_ITEM_TYPE))
            else -> throw IllegalArgumentException("Unsupported query: $uri")
        }
    }

    /** Deleting through a lookup URI removes the whole contact. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        require(MATCHER.match(uri) == CONTACT_LOOKUP) { "Unsupported delete: $uri" }
        val contactId = arrayOf(uri.pathSegments[2])
        db.delete("data", "contact_id = ?", contactId)
        return db.delete("raw_contacts", "contact_id = ?", contactId)
    }

    /**
     * Gives null for every URI, whereas the real contacts provider returns the MIME type of
     * contact, raw contact and data URIs.
     */
    override fun getType(uri: Uri): String? = null

    private fun contactIdOf(rawContactId: Long?): Long? {
        db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", arrayOf(rawContactId.toString())).use {
            return if (it.moveToFirst()) it.getLong(0) else null
        }
    }

    companion object {
        private const val RAW_CONTACTS = 1
        private const val DATA = 2
        private const val PHONE_LOOKUP = 3
        private const val CONTACT_LOOKUP = 4
        private const val CONTACT_PHOTO = 5

        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS)
            addURI(ContactsContract.AUTHORITY, "data", DATA)
            addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP)
            addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP)
            addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP)
            addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO)
        }
    }
}
