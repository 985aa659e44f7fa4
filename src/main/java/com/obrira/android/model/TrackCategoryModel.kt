/*
 * Groups TrackOptionModel entries under a title, holding them in a mutable ArrayList.
 */
package com.obrira.android.model

import java.util.ArrayList

data class TrackCategoryModel(
    val title: String,
    val options: ArrayList<TrackOptionModel>
)
