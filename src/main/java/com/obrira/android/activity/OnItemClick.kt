/*
 * Callback interface for reporting which SpecialtiesModel item was clicked.
 */
package com.obrira.android.activity

import com.obrira.android.model.SpecialtiesModel

interface OnItemClick {
    fun onClick(value : SpecialtiesModel)
}
