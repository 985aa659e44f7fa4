/*
 * Subclasses LocalizationVL; its getText override only returns the superclass result for the key.
 */
package com.obrira.android.mediktor.ui.example_screens

import com.zenrolia.mediktor.lib.model.vl.LocalizationVL

class customGenericActivity : LocalizationVL() {
    override fun getText(key: String?): String {
        return super.getText(key)
    }
}
