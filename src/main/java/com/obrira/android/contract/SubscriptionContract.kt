/*
 * Declares a view that takes a SubscriptionModel list and a presenter with one request, the same
 * shape as BillingHistoryContract.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.SubscriptionModel

import java.util.ArrayList

interface SubscriptionContract {

    interface MembershipView : BaseView {

        fun setAdapter(arrayList: ArrayList<SubscriptionModel>)
    }

    interface Presenter {

        fun callGetSubscription()
    }
}
