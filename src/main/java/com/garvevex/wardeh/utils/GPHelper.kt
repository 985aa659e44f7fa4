/*
 * Groups independent form-input and device helpers with no state shared between calls, so they can
 * be used in any order.
 */
package com.garvevex.wardeh.utils

import android.content.Context
import android.net.ConnectivityManager
import android.text.InputFilter
import android.text.Spanned
import android.util.Base64
import android.util.Patterns

import java.util.regex.Pattern

class GPHelper {

    private val blockCharacterSet = " "
    /**
     * Blocks an edit only when the whole inserted text appears within the blocked set: a typed
     * single space is dropped, but a pasted "a b" passes unchanged.
     */
    var filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (source != null && blockCharacterSet.contains(("" + source))) {
            ""
        } else null
    }

    fun showDialog(context: Context) {

    }

     fun getEncodeedString(text: String): String {
         return Base64.encode(text.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
    }


    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null
    }


    /**
     * Needs at least 8 characters with one uppercase letter, one lowercase letter, one digit and
     * one of #?!@$%^&*-; for example "Abcdef1!" passes and "abcdef1!" fails.
     */
    fun isValidPassword(password: String): Boolean {
        return Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{8,}\$").matcher(password).matches()


    }
}
