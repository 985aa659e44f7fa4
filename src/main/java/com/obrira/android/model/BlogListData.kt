/*
 * Holds one blog entry that Gson parses from JSON, mapping capitalized keys to Kotlin names;
 * toString yields only the title.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class BlogListData(@SerializedName("BlogTitle") val title: String = "",
                        @SerializedName("ShortDescription") val description: String = "",
                        @SerializedName("BlogUrl") val url: String = "",
                        @SerializedName("BlogImage") val image: String = "") {
    override fun toString(): String {
        return title
    }
}
