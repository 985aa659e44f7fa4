/*
 * Declares a view with two setters for BlogMainData lists and a presenter with two requests that
 * take no arguments.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.BlogMainData

import java.util.ArrayList

interface HomeContract {

    interface MembershipView : BaseView {

        fun setAdapter(arrayList: ArrayList<BlogMainData>)

        /**
         * java.util.ArrayList here is the same type as the imported ArrayList.
         */
        fun setSpecificAdapter(arrayList: java.util.ArrayList<BlogMainData>)
    }

    interface Presenter {

        fun callGetBlog()

        fun callGetSpecificBlogs()
    }
}
