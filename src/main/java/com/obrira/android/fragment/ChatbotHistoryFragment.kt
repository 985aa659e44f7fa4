package com.obrira.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.activity.ViewBlogActivity
import com.obrira.android.adapter.ChatbotHistoryAdapter
import com.obrira.android.base.BaseFragment
import com.obrira.android.contract.ChatbotHistoryContract
import com.obrira.android.model.ChatbotHistoryModel
import com.obrira.android.presenter.ChatbotHistoryPresenter

/**
 * The patient's past symptom-checker reports, newest as the server sends them; a tap fetches the
 * report and then shows its file.
 */
class ChatbotHistoryFragment : BaseFragment(), ChatbotHistoryContract.ConversationView {

    lateinit var presenter: ChatbotHistoryPresenter
    private lateinit var recyclerView: RecyclerView
    private val history = ArrayList<ChatbotHistoryModel>()
    private var selected: ChatbotHistoryModel? = null

    override fun injectView() {
        presenter = ChatbotHistoryPresenter(activity, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnClickListener {
                    val position = recyclerView.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        selected = history[position]
                        presenter.callGetPdf(history[position].id)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.callData()
    }

    override fun setAdapter(arrayList: ArrayList<ChatbotHistoryModel>) {
        history.clear()
        history.addAll(arrayList)
        recyclerView.adapter = ChatbotHistoryAdapter(activity, history)
    }

    override fun setMia() {
        selected?.let { screenManager.openFileViewScreen(activity, ViewBlogActivity::class.java, it.url) }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }
}
