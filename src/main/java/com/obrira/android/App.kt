package com.obrira.android

import android.app.Application
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.obrira.android.mediktor.ui.example_screens.CustomMediktorConfig
import com.stripe.android.PaymentConfiguration
import com.zenrolia.mediktor.mediktorui.MediktorApp

/**
 * The app's start: sets up Firebase, the Facebook SDK (its sign-in screens need it), Stripe's
 * payment configuration and the symptom checker with the app's own screens before any screen runs.
 */
open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID")
        FacebookSdk.sdkInitialize(this)
        PaymentConfiguration.init(this, "pk_test_YOUR_STRIPE_PUBLISHABLE_KEY")
        val mediktorConfig = CustomMediktorConfig()
        mediktorConfig.wsUsr = "YOUR_MEDIKTOR_WS_USER"
        mediktorConfig.wsPwd = "YOUR_MEDIKTOR_WS_PASSWORD"
        MediktorApp(this, mediktorConfig)
    }
}
