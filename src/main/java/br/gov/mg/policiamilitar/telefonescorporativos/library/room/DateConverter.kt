package br.gov.mg.policiamilitar.telefonescorporativos.library.room

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a Date as the text of its epoch milliseconds (the TEXT column Migration1To2 creates).
 */
class DateConverter {

    @TypeConverter
    fun fromText(value: String?): Date? {
        // Text that is not a number throws NumberFormatException; "1500" becomes 1.5 seconds after
        // the epoch.
        return value?.let { Date(it.toLong()) }
    }

    @TypeConverter
    fun toText(date: Date?): String? {
        return date?.time?.toString()
    }
}
