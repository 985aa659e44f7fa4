/*
 * A titled option with a mutable isEnabled flag and its TrackingValuesModel choices.
 */
package com.obrira.android.model

import java.util.ArrayList

data class TrackOptionModel(
    val title: String,
    var isEnabled: Boolean,
    val option_values : ArrayList<TrackingValuesModel>
)
