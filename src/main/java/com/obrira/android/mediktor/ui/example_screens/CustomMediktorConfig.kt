/*
 * In its init block, this config sets the library's home screen to HomeActivity and registers
 * replacement classes. Each extendClass call pairs an app class (first argument) with the library
 * class it stands in for (second argument). getMediktorScreensConfig gives the library the app's
 * screen settings.
 */
package com.obrira.android.mediktor.ui.example_screens

import com.obrira.android.home.HomeActivity
import com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity
import com.zenrolia.mediktor.evaluatorlib.view.fragment.ValidationFragment
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.BotoneraFullAnswerStatementInputFragment
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment
import com.zenrolia.mediktor.lib.libconfig.IMediktorScreensConfig
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig
import com.zenrolia.mediktor.lib.model.vl.LocalizationVL
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity
import com.zenrolia.mediktor.mediktorui.adapter.NewSessionSummaryAdapter
import com.zenrolia.mediktor.mediktorui.adapter.SessionSummaryPrediagV2Adapter
import com.zenrolia.mediktor.mediktorui.fragment.SessionBriefFragment
import com.zenrolia.mediktor.mediktorui.fragment.SessionSummaryV2Fragment

/**
 * Makes the Mediktor library use the screen settings from CustomMediktorScreenConfigs, the app's
 * home screen, and the app's own screens in place of the library's.
 */
class CustomMediktorConfig: MediktorConfig() {

    init {
        // HomeActivity is the screen the library treats as the app's home.
        homeClass = HomeActivity::class.java
        extendClass(ExampleMediktorNowActivity::class.java, AutoReplaceActivity::class.java)
        extendClass(customValidationFragment::class.java, ValidationFragment::class.java)
        extendClass(customInputScreen::class.java, BotoneraFullAnswerStatementInputFragment::class.java)
        extendClass(custommutlipleInputScreen::class.java, MultiAnswerStatementInputFragment::class.java)
        extendClass(CustomSummaryFragment::class.java, SessionSummaryV2Fragment::class.java)
        extendClass(customSessionSummaryAdapter::class.java, NewSessionSummaryAdapter::class.java)
        extendClass(cusomtSessionSummaryPrediagV2Adapter::class.java, SessionSummaryPrediagV2Adapter::class.java)
        // CustomSummaryFragment relies on this pairing when it asks getExtendedClass for
        // SessionBriefActivity to build its intent.
        extendClass(customSessionBriefActivity::class.java, SessionBriefActivity::class.java)
        extendClass(PdfFragment::class.java, SessionBriefFragment::class.java)
        extendClass(customGenericActivity::class.java, LocalizationVL::class.java)
    }

    override fun getMediktorScreensConfig(): IMediktorScreensConfig {
        // Builds a new CustomMediktorScreenConfigs on every call rather than caching one.
        return CustomMediktorScreenConfigs()
    }
}
