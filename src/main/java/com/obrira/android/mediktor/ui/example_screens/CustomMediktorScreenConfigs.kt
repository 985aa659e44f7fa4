/*
 * Keeps the library's default screen settings, except that its legal-terms and onboarding screens
 * are turned off.
 */
package com.obrira.android.mediktor.ui.example_screens

import com.zenrolia.mediktor.lib.libconfig.MediktorScreensConfigDefault

class CustomMediktorScreenConfigs: MediktorScreensConfigDefault() {

    override fun useMediktorLegalTerms(): Boolean {
        return false
    }

    override fun useMediktorOnBoarding(): Boolean {
        return false
    }
}
