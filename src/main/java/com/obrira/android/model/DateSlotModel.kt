/*
 * Pairs a day-of-week number with a slot time, and its text form is only the time.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class DateSlotModel(
    @SerializedName("DayOfWeek")
    val dayOfWeek: Int = 0,
    @SerializedName("SlotTime")
    val slotTime: String = ""
)
{
    /**
     * Two slots on different days with the same time therefore print the same.
     */
    override fun toString(): String {
        return  slotTime
    }
}
