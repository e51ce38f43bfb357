/*
 * Generic write methods that Room implements for each DAO extending this interface.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao.base

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface IBaseDao<T> {
    /**
     * REPLACE overwrites any row with the same primary key. The returned value is the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg obj: T)

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T): Int

    /**
     * Returns one rowid per element, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(registers: List<T>): List<Long>
}
