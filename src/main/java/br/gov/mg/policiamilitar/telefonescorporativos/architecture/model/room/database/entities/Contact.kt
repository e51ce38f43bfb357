/*
 * Room entity for a phone contact. It is keyed by phoneNumber, which the caller supplies rather
 * than Room generating it.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model.room.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "Contact", indices = [Index(value = ["phoneNumber"])])
class Contact(@field:PrimaryKey(autoGenerate = false) var phoneNumber: String) {
    var name: String? = null
    var unit: String? = null
    var complement: String? = null
    var policeNumber: String? = null

    companion object {
        /**
         * True only when both contacts are non-null and all five fields match. Two nulls give
         * false.
         */
        fun isAllFieldsEqual(m1: Contact?, m2: Contact?): Boolean =
            m1 != null && m2 != null && m1.name == m2.name && m1.unit == m2.unit && m1.phoneNumber == m2.phoneNumber && m1.complement == m2.complement && m1.policeNumber == m2.policeNumber
    }
}
