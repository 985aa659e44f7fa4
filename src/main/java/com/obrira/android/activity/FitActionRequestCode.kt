/*
 * Declares two request-code constants, SUBSCRIBE and READ_DATA, with nothing else.
 */
package com.obrira.android.activity

enum class FitActionRequestCode {
    SUBSCRIBE,
    READ_DATA
}
