package com.obrira.android

import android.app.Application
import com.google.firebase.FirebaseApp
import com.stripe.android.PaymentConfiguration

/**
 * The app's start: sets up Firebase and Stripe's payment configuration before any screen runs.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        PaymentConfiguration.init(this, "pk_test_YOUR_STRIPE_PUBLISHABLE_KEY")
    }
}
