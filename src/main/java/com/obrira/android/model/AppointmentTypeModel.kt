/*
 * Holds one appointment type read from the JSON keys Id, TypeName and IsActive.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class AppointmentTypeModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("TypeName")
    val typeName: String = "",
    @SerializedName("IsActive")
    val isActive: Boolean? = false
){
    /**
     * Returns only typeName, so anything that renders items through toString shows the type's
     * name.
     */
    override fun toString(): String {
        return typeName
    }
}
