package com.obrira.android.mediktor.ui.example_screens

import com.zenrolia.mediktor.lib.libconfig.IMediktorScreensConfig
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig

/**
 * Makes the Mediktor library use the screen settings from CustomMediktorScreenConfigs.
 */
class CustomMediktorConfig: MediktorConfig() {

    override fun getMediktorScreensConfig(): IMediktorScreensConfig {
        return CustomMediktorScreenConfigs()
    }
}
