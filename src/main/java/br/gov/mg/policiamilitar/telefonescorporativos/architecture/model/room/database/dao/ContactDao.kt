/*
 * Room queries for the Contact table. The insert, update and delete-by-object methods come from
 * IBaseDao.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao

import androidx.room.Dao
import androidx.room.Query
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao.base.IBaseDao
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Contact

@Dao
abstract class ContactDao : IBaseDao<Contact> {

    /**
     * phoneNumber is the primary key, so this returns at most one row, or null.
     */
    @Query("SELECT * FROM Contact WHERE phoneNumber =:phoneNumber")
    abstract fun first(phoneNumber: String): Contact?

    @Query("SELECT COUNT(*) FROM Contact")
    abstract fun size(): Int

    @Query("SELECT * FROM Contact Order by name ASC")
    abstract fun all(): List<Contact>

    /**
     * Matches the filter as a substring of either name or unit. For example, "bat" matches the
     * name "Batalhão". A null filter makes both LIKE operands null, so no rows are returned. Any %
     * or _ typed in the filter acts as a wildcard.
     */
    @Query("SELECT * FROM Contact WHERE name LIKE '%' || :filter || '%' OR unit LIKE '%' || :filter || '%' Order by name ASC")
    abstract fun search(filter: String?): List<Contact>

    @Query("DELETE FROM Contact WHERE phoneNumber = :phoneNumber")
    abstract fun delete(phoneNumber: String): Int

    @Query("DELETE FROM Contact")
    abstract fun deleteAll(): Int
}
