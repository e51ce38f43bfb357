/*
 * Room database with the Contact and Message tables at schema version 2. DateConverter handles
 * Date columns. The database is exposed as a single instance per process, created lazily by
 * getInstance.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao.ContactDao
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao.MessageDao
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.migrations.Migration1To2
import br.gov.mg.policiamilitar.telefonescorporativos.library.room.DateConverter

/**
 * The Room database for this app
 */
@Database(entities = [Contact::class, Message::class], version = 2, exportSchema = true)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
    abstract fun messageDao(): MessageDao

    companion object {
        const val TAG: String = "AppDatabase"

        private const val DB_NAME = "TelCorp.db"

        @JvmField
        val MIGRATION_1_2 = Migration1To2()

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Tells whether getInstance has built the database yet, without building it. It reads the
         * volatile field outside the lock.
         */
        fun instanceIsNull(): Boolean {
            return INSTANCE == null
        }

        private fun create(context: Context): AppDatabase {
            // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
            // MIGRATION_1_2 is applied when an existing version-1 file is opened, which the query
            // below forces to happen here rather than on the first DAO call.
            val database =
                Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME)
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build()

            // Executa uma consulta para abrir o banco já na criação
            database.query("SELECT 1", null).close()

            return database
        }

        /**
         * The lock plus the volatile field mean only one database is built even when several
         * threads make the first call at once. Only the first call's context is used to build it.
         * If create throws, INSTANCE stays null and the next call tries again.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                INSTANCE = create(context)
            }

            return INSTANCE
        }
    }
}
