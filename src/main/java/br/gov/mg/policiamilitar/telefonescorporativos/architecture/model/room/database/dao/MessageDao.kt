package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao

import androidx.room.Dao
import androidx.room.Query
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.dao.base.IBaseDao
import br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities.Message

@Dao
abstract class MessageDao : IBaseDao<Message> {

    @Query("SELECT * FROM Message WHERE id = :id")
    abstract fun first(id: Int): Message?

    @Query("SELECT COUNT(*) FROM Message")
    abstract fun size(): Int

    /**
     * Highest id first, which puts the most recently inserted messages at the top.
     */
    @Query("SELECT * FROM Message Order by id DESC")
    abstract fun all(): List<Message>

    /**
     * Returns the number of rows removed, which is 0 when the id does not exist.
     */
    @Query("DELETE FROM Message WHERE id = :id")
    abstract fun delete(id: Int): Int

    @Query("DELETE FROM Message")
    abstract fun deleteAll(): Int
}
