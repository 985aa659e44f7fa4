/*
 * A titled value whose isSelected flag, being a var, can be toggled in place.
 */
package com.obrira.android.model

data class TrackingValuesModel(
    val title: String,
    var isSelected: Boolean
)
