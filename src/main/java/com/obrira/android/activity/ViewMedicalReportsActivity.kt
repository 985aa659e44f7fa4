/*
 * Shows one lab report: its title and comments come from intent extras, and its images are
 * requested through MedicalReportsPresenter by the report id. The presenter is built and attached
 * in injectView. The image list delivered to onLabReportGetById fills a Glide image slider with
 * one slide per image.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.DefaultSliderView
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.MedicalReportsContract
import com.obrira.android.model.MedicalReportsImageModel
import com.obrira.android.model.MedicalReportsModel
import com.obrira.android.presenter.MedicalReportsPresenter

import kotlinx.android.synthetic.main.activity_view_medical_reports.*

class ViewMedicalReportsActivity : BaseActivity(), MedicalReportsContract.AddMemberView {


    // lateinit: injectView must run before onCreate reaches callGetLabReportById, or reading this
    // throws UninitializedPropertyAccessException.
    private lateinit var presenter: MedicalReportsPresenter
    override fun injectView() {
        presenter = MedicalReportsPresenter(this,mPref,gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = "Verify Identity"
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {      onBackPressed()    }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_medical_reports)
        addComponent()
        findViewById<TextView>(R.id.type).text= intent.getStringExtra("title")
        findViewById<TextView>(R.id.comments).text= intent.getStringExtra("comments")
        // The id extra is required; if it is missing, !! throws a NullPointerException and the
        // screen fails to open.
        presenter.callGetLabReportById(intent.getStringExtra("id")!!)

    }
    override fun onLabReportGetById(data: ArrayList<MedicalReportsImageModel>) {
        // A LinkedHashMap keeps insertion order, so slides follow the list order; three images
        // give keys "0", "1" and "2", each mapped to its image string.
        val file_maps = LinkedHashMap<String, String?>()

        for (i in 0 until data.size){
            file_maps[i.toString()] = data[i].image
        }

        val requestOptions = RequestOptions()
        requestOptions.fitCenter()

        for (name in file_maps.keys) {
            val textSliderView = DefaultSliderView(this)

            // Each slide shows its index as the description; the !! throws if an image entry is
            // null.
            textSliderView
                    .description(name)
                    .image(file_maps[name]!!)

            //add your extra information
            textSliderView.bundle(Bundle())
            // The same index is stored in the slide's bundle under the key extra.
            textSliderView.bundle
                    .putString("extra", name)

            slider!!.addSlider(textSliderView)
        }
        // Set once after all slides are added; with an empty list no slides exist, but the slider
        // is still configured.
        slider!!.setPresetTransformer(SliderLayout.Transformer.Default)
        slider!!.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top)
        slider!!.setCustomIndicator(custom_indicator)
    }

    override fun onLabReportsGet(list: ArrayList<MedicalReportsModel>) {
    }
}
