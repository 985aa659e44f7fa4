/*
 * Holds an optional view of type V; detachView clears that reference before calling the
 * overridable onDestroyPresenter hook.
 */
package com.obrira.android.base

import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call

open class BasePresenter<V> {

    var mvpView: V? = null
    var requestMap = ConcurrentHashMap<Int, Call<*>>()

    fun attachView(mvpView: V) {
        this.mvpView = mvpView
    }

    fun detachView() {
        this.mvpView = null
        onDestroyPresenter()
    }

    open fun onDestroyPresenter() {

    }

}
