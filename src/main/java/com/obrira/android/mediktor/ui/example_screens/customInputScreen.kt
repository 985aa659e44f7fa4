/*
 * Answer input fragment that relabels its five answer buttons from the app's localization table
 * once the view is created. updateLayout picks the locale by comparing the server language with
 * ar_AR, and reads the same five keys under either ar_AR or en_EN.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.os.Bundle
import android.util.Log
import android.view.View

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraFullAnswerStatementInputFragment
import com.zenrolia.mediktor.lib.MediktorCoreApp

import java.util.Objects

class customInputScreen : BotoneraFullAnswerStatementInputFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so the labels are written only once the view exists.
        updateLayout()
    }

    override fun updateLayout() {
        //if language Arabic
        Log.d("devtag", "inside1")
        val server = MediktorCoreApp.getInstance().getServerInfo()
        // Objects.equals accepts a null language, which takes the en_EN branch; so does any other
        // value, such as es_ES.
        if (Objects.equals(server.getLanguage(), "ar_AR")) {
            btnYes.text =  MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "si")
            btnNo.text =  MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "no")
            btnMYes.text =  MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "quiza_si")
            btnMNo.text =  MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "quiza_no")
            btnUnk.text =  MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "no_lo_se")

        }else{
            // Same keys as the ar_AR branch; only the locale argument differs.
            btnYes.text =  MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "si")
            btnNo.text =  MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "no")
            btnMYes.text =  MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "quiza_si")
            btnMNo.text =  MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "quiza_no")
            btnUnk.text =  MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "no_lo_se")
        }

    }


}
