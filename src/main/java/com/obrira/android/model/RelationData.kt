/*
 * Gson maps "RelationName" onto relation, not a same-named field; toString yields only that
 * relation text.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class RelationData(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("RelationName")
    val relation: String = ""
) {
    override fun toString(): String {
        return this.relation
    }
}
