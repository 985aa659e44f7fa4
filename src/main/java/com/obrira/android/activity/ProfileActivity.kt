package com.obrira.android.activity

import android.app.Activity
import android.util.Log

import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.util.Calendar

fun getAge(year: Int, month: Int, day: Int): Int {
    val dob = Calendar.getInstance()
    val today = Calendar.getInstance()
    dob.set(year, month, day)

    var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

    // month is 1-based here, Calendar.MONTH is 0-based
    val currentMonth = today.get(Calendar.MONTH) + 1
    // If this year's birthday is still ahead, the plain year difference is one too high, so it
    // drops by one.
    if (month > currentMonth || (month == currentMonth && day > today.get(Calendar.DAY_OF_MONTH))) {
        age--
    }
    Log.d("age",age.toString())
    return age
}

private fun SpinnerDatePickerDialogBuilder.callback(activity: Activity): SpinnerDatePickerDialogBuilder? {
    return null
}
