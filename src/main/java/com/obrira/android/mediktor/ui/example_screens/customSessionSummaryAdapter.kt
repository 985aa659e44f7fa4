/*
 * Session summary adapter that builds and binds the summary banners itself, one banner kind per
 * view type. onCreateViewHolder inflates the layout for the type and creates the holder through
 * MediktorApp's getNewInstance, using the holder's class, its constructor parameter types and the
 * arguments. onBindViewHolder looks the type up again with getItemViewType and hands
 * currentSession to the matching holder's setAdapter. Both methods use the same type numbers, so a
 * change to one mapping needs the same change in the other. setSession always forwards false as
 * the feedback flag.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.zenrolia.mediktor.lib.model.vo.SessionVO
import com.zenrolia.mediktor.mediktorui.MediktorApp
import com.zenrolia.mediktor.mediktorui.adapter.ChatsSummaryBannerViewHolder
import com.zenrolia.mediktor.mediktorui.adapter.DiseasesSummaryBannerViewHolder
import com.zenrolia.mediktor.mediktorui.adapter.FeedbackSummaryBannerViewHolder
import com.zenrolia.mediktor.mediktorui.adapter.NewSessionSummaryAdapter
import com.zenrolia.mediktor.mediktorui.adapter.ProminentSummaryBannerViewHolder
import com.zenrolia.mediktor.mediktorui.adapter.RecomendationSummaryBannerViewHolder
import com.zenrolia.mediktor.mediktorui.adapter.UrgencySummaryBannerViewHolder

class customSessionSummaryAdapter(ctx:Context):NewSessionSummaryAdapter(ctx) {
    /**
     * Holds the constructor's context; the chats banner below is given the inherited context, not
     * this field.
     */
    protected  var ctx : Context
    protected var feedback =  true
    init {
        this.ctx = ctx
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Stays null unless viewType is one of 1 to 6; any other value reaches the !! at the end
        // and throws a NullPointerException.
        var holder: RecyclerView.ViewHolder? = null
        //Intercept the session summary data.
        Log.i("type",viewType.toString())
        // recommendation banner
        if (viewType == 1) {
            // attachToRoot is false because RecyclerView adds the item view itself; inflating
            // against parent still applies its layout params.
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.banner_recomendation,
                parent,
                false
            )
            holder = MediktorApp.getInstance().getNewInstance(
                RecomendationSummaryBannerViewHolder::class.java,
                arrayOf(View::class.java),
                arrayOf<Any?>(v)
            ) as RecyclerView.ViewHolder
        }


        // diseases banner
        if (viewType == 2) {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.banner_diseases,
                parent,
                false
            )
            holder = MediktorApp.getInstance().getNewInstance(
                DiseasesSummaryBannerViewHolder::class.java,
                arrayOf(View::class.java),
                arrayOf<Any?>(v)
            ) as RecyclerView.ViewHolder
        }
        // prominent banner
        if (viewType == 6) {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.banner_prominent,
                parent,
                false
            )
            holder = MediktorApp.getInstance().getNewInstance(
                ProminentSummaryBannerViewHolder::class.java,
                arrayOf(View::class.java),
                arrayOf<Any?>(v)
            ) as RecyclerView.ViewHolder
        }
        // urgency banner
        if (viewType == 3) {
            // The urgency banner uses the app's own custom_urgency_item layout, while the holder
            // class is still UrgencySummaryBannerViewHolder.
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.custom_urgency_item,
                parent,
                false
            )
            holder = MediktorApp.getInstance().getNewInstance(
                UrgencySummaryBannerViewHolder::class.java,
                arrayOf(View::class.java),
                arrayOf<Any?>(v)
            ) as RecyclerView.ViewHolder
        }
        // chats banner
        if (viewType == 4) {
            val v: View = LayoutInflater.from(parent.context).inflate(
                R.layout.banner_chats,
                parent,
                false
            )
            // Only the chats holder takes a second constructor argument, so its parameter types
            // list View and Context in the same order as the arguments.
            holder = MediktorApp.getInstance().getNewInstance(
                ChatsSummaryBannerViewHolder::class.java,
                arrayOf(View::class.java, Context::class.java),
                arrayOf<Any?>(v, context)
            ) as RecyclerView.ViewHolder
        }

        // feedback banner
        if (viewType == 5) {
            val v: View = LayoutInflater.from(parent.context).inflate(
                R.layout.summary_feedback,
                parent, false
            )
            // Same one-argument View constructor as the other banners, written with sized array
            // builders.
            holder = MediktorApp.getInstance().getNewInstance(
                FeedbackSummaryBannerViewHolder::class.java,
                Array<Class<*>>(1) { View::class.java },
                Array<Any>(1) { v }
            ) as RecyclerView.ViewHolder
        }

        return holder!!
    }

    /**
     * Does not call super, so every banner is bound only through the setAdapter calls below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the same type numbers as onCreateViewHolder, so each cast below matches the holder
        // created for that type; a mismatch throws ClassCastException.
        val viewType = getItemViewType(position)

        //Intercept the session summary data.
        if (viewType == 1) {

            val vh = holder as RecomendationSummaryBannerViewHolder
            // Each branch passes the same currentSession; only the holder class differs.
            vh.setAdapter(currentSession)
        }

        if (viewType == 2) {

            val vh: DiseasesSummaryBannerViewHolder =
                holder as DiseasesSummaryBannerViewHolder
            vh.setAdapter(currentSession)
        }

        if (viewType == 3) {

            val vh: UrgencySummaryBannerViewHolder = holder as UrgencySummaryBannerViewHolder
            vh.setAdapter(currentSession)
        }

        if (viewType == 4) {
            val vh: ChatsSummaryBannerViewHolder = holder as ChatsSummaryBannerViewHolder
            vh.setAdapter(currentSession)
        }
        if (viewType == 6) {
            val vh: ProminentSummaryBannerViewHolder = holder as ProminentSummaryBannerViewHolder
            vh.setAdapter(currentSession)
        }
        if (viewType == 5) {
            val vh: FeedbackSummaryBannerViewHolder = holder as FeedbackSummaryBannerViewHolder
            vh.setAdapter(currentSession)
        }
    }

    override fun setSession(session: SessionVO, feedback: Boolean) {
        // Whatever feedback flag the caller passes, the base setSession receives false.
        super.setSession(session, false)
    }
}
