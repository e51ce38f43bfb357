/*
 * Carries a police number, a phone number and a force-photo-update flag so the object can be
 * written to and rebuilt from a Parcel.
 */
package br.gov.mg.policiamilitar.telefonescorporativos.architecture.model

import android.os.Parcel
import android.os.Parcelable

class ContactPhotoUpdate(var policeNumber: String?, var phoneNumber: String?, var isForcePhotoUpdate: Boolean) :
    Parcelable {
    /**
     * Reads back in the same order writeToParcel writes. The flag comes back true only for the
     * exact string "true"; any other string, or null, gives false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString() == "true"
    )

    override fun toString(): String {
        return "ContactPhotoUpdate = { policeNumber: $policeNumber, phoneNumber: $phoneNumber, forcePhotoUpdate: $isForcePhotoUpdate }"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(policeNumber)
        parcel.writeString(phoneNumber)
        // The flag is stored as a string rather than a boolean, so it must stay in step with the
        // comparison in the Parcel constructor.
        parcel.writeString(if (isForcePhotoUpdate) "true" else "false")
    }

    companion object CREATOR : Parcelable.Creator<ContactPhotoUpdate> {
        override fun createFromParcel(parcel: Parcel): ContactPhotoUpdate {
            return ContactPhotoUpdate(parcel)
        }

        override fun newArray(size: Int): Array<ContactPhotoUpdate?> {
            return arrayOfNulls(size)
        }
    }
}
