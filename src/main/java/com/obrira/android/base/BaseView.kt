/*
 * UI callbacks for progress, message dialogs, empty-state text, server errors and screen
 * analytics, plus a presenter logging call.
 */
package com.obrira.android.base

interface BaseView {

    fun showProgress()

    fun hideProgress()

    fun showMessage(message: String)

    fun showEmptyView(msg: String)

    fun hideEmptyView()

    fun onServerError(throwable: Throwable)

    fun setScreenAnalytics(screen: String)

    interface Presenter {
        fun callLogWS(action: String, message: String)
    }
}
