/*
 * Holds one patient record that Gson fills from JSON keys such as "FirstName" and "DOB". It also
 * lets Android pass that record between components as a Parcelable. CREATOR rebuilds an instance
 * through the Parcel constructor, which reads fields back in the order writeToParcel wrote them.
 */
package com.obrira.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PatientModel(
    @SerializedName(value = "Id") val id: Int = 0,
    @SerializedName(value = "ParentId") val parentId: Int = 0,
    @SerializedName(value = "RelationId") val relationId: Int = 0,
    @SerializedName(value = "FirstName") val firstName: String? = "",
    @SerializedName(value = "LastName") val lastName: String? = "",
    @SerializedName(value = "Gender") val gender: String? = "",
    @SerializedName(value = "IsActive") val isActive: Boolean? = false,
    @SerializedName(value = "DOB") var dob: String? = "",
    @SerializedName(value = "ProfilePic") var profilePic: String = "",
    @SerializedName(value = "RelationName") val relationName: String? = "",
    @SerializedName(value = "EmiratesID") val emiratesId: String? = ""
):Parcelable{
    /**
     * Reads values in exactly the order writeToParcel writes them, so changing the order or the
     * field list on one side alone shifts every later value. A null string read for profilePic
     * becomes "" because that property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString()) {
    }

    /**
     * Joins the first and last name with one space, and the string template renders a null part as
     * the text null.
     */
    override fun toString(): String {
        return "$firstName $lastName"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(parentId)
        parcel.writeInt(relationId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(gender)
        // writeValue records the null case of the nullable isActive, and the constructor's
        // readValue cast restores it as null, true or false.
        parcel.writeValue(isActive)
        parcel.writeString(dob)
        parcel.writeString(profilePic)
        parcel.writeString(relationName)
        parcel.writeString(emiratesId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatientModel> {
        override fun createFromParcel(parcel: Parcel): PatientModel {
            return PatientModel(parcel)
        }

        override fun newArray(size: Int): Array<PatientModel?> {
            return arrayOfNulls(size)
        }
    }


}
