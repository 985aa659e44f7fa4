/*
 * Groups blog entries under one category parsed from JSON by Gson; toString gives the category
 * name alone.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class BlogMainData(@SerializedName("BlogCategory") val category: String = "",
                        @SerializedName("List") val list: ArrayList<BlogListData> = arrayListOf()) {
    override fun toString(): String {
        return category
    }
}
