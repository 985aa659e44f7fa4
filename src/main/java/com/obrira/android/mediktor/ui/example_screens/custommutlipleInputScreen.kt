/*
 * Replaces the two answer labels of a multi-answer statement input screen with localized text
 * looked up under the keys "si" and "no". The locale is chosen from the server's language. The
 * labels are set once the view is created.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.os.Bundle
import android.view.View

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment
import com.zenrolia.mediktor.lib.MediktorCoreApp

class custommutlipleInputScreen : MultiAnswerStatementInputFragment() {

    override fun updateLayout() {

        // Only an exact "ar_AR" match selects the Arabic strings; any other language value falls
        // back to en_EN.
        if (MediktorCoreApp.getInstance().serverInfo.language == "ar_AR") {
            textView3.text = MediktorCoreApp.getInstance().localization.getText("ar_AR", "si");
            textView4.text = MediktorCoreApp.getInstance().localization.getText("ar_AR", "no");
        } else {
            textView3.text = MediktorCoreApp.getInstance().localization.getText("en_EN", "si");
            textView4.text = MediktorCoreApp.getInstance().localization.getText("en_EN", "no");

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent's setup runs first, so updateLayout overwrites the labels afterwards.
        super.onViewCreated(view, savedInstanceState)
        updateLayout()

    }
}
