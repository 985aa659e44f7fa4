/*
 * Holds one vital sample as read from JSON through Gson: its ids, names, description, units, audit
 * fields and flags, plus the low and high values that bound it. Every field has a default of zero,
 * empty text or false, so the class can be built with no arguments.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VitalSampleModel (
    @SerializedName("VitalId") val VitalId:Int = 0,
    @SerializedName("Id") val Id:Int = 0,
    @SerializedName("Name") val name:String = "",
    @SerializedName("Description") val Description:String = "",
    @SerializedName("SampleName") val sampleName:String = "",
    @SerializedName("LowValue") val lowValue:Double = 0.0,
    @SerializedName("HighValue") val highValue:Double = 0.0,
    @SerializedName("Units") val Units:String = "",
    @SerializedName("CreatedDate") val CreatedDate:String = "",
    @SerializedName("CreatedBy") val CreatedBy:String = "",
    @SerializedName("UpdatedDate") val UpdatedDate:String = "",
    @SerializedName("UpdatedBy") val UpdatedBy:String = "",
    @SerializedName("IsActive") val IsActive:Boolean = false,
    @SerializedName("IsDelete") val IsDelete:Boolean = false,
    @SerializedName("Selected") val Selected:Boolean = false
) : Serializable{
    /**
     * Converting the object to a string gives only its name, with none of the other fields.
     */
    override fun toString(): String {
        return name
    }
}
