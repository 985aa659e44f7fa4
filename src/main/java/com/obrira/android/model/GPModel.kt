/*
 * Holds a GP's id and name from JSON, and its text form is the name.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class GPModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Name")
    val gpName: String = ""
)
{
    override fun toString(): String {
        // The name is non-null by type, but Gson can still store a null here from a JSON null.
        return  gpName
    }
}
