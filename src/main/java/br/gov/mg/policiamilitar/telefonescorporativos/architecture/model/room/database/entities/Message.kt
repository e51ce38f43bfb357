/*
 * Room entity for a message. id stays 0 until insert, when Room assigns the generated value.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "Message")
class Message(var title: String?, var body: String?, var read: Boolean, var creationDate: Date?) {
    @PrimaryKey(autoGenerate = true)
    var id = 0
}
