/*
 * Rebuilds the Room Message table when moving the schema from version 1 to 2. Rows are copied into
 * a new table with a non-null read column, then the old table is dropped and the new one takes its
 * name.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.migrations

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 : Migration(1, 2) {

    /**
     * Copied rows all get read = 1, and ids are not copied, so AUTOINCREMENT gives new ones. The
     * rename must come after the drop because the name Message is in use until then.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        Log.d(TAG, "Database migration started.")

        // create new table
        db.execSQL("CREATE TABLE IF NOT EXISTS `MessageNew` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `read` INTEGER NOT NULL, `body` TEXT, `creationDate` TEXT )")

        // copying data from old table to the new
        db.execSQL("INSERT INTO MessageNew (title, read, body, creationDate) SELECT title, 1, body, creationDate FROM Message")

        // drop old table
        db.execSQL("DROP TABLE Message")

        // renaming the table
        db.execSQL("ALTER TABLE MessageNew RENAME TO Message")

        Log.d(TAG, "Database migration finished.")
    }

    companion object {
        const val TAG = "Migration1To2"
    }

}
