package com.obrira.android

import android.app.Application
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.stripe.android.PaymentConfiguration

/**
 * The app's start: sets up Firebase, the Facebook SDK (its sign-in screens need it) and Stripe's
 * payment configuration before any screen runs.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID")
        FacebookSdk.sdkInitialize(this)
        PaymentConfiguration.init(this, "pk_test_YOUR_STRIPE_PUBLISHABLE_KEY")
    }
}
