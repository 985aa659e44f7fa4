/*
 * Lets the user upload two identity images, a recent photo and a passport image, each picked and
 * cropped through the CropImage library and then sent by ProfilePresenter. onCreate checks the
 * URLs stored in mPref and, for each image already uploaded, shows it with Glide, disables its
 * card and tints its label; addComponent then wires the two cards. A tap sets type to 1 or 2 and
 * opens the cropper, onActivityResult hands the cropped Uri and that type to the presenter, and
 * onProfileDocUpload uses the type to store the returned URL and mark the matching card done. The
 * other ProfileView callbacks do nothing here.
 */
package com.obrira.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.base.GlideApp
import com.obrira.android.contract.ProfileContract
import com.obrira.android.model.InsuranceCompaniesModel
import com.obrira.android.model.ProfilePicModel
import com.obrira.android.model.SurgeryData
import com.obrira.android.model.UserModel
import com.obrira.android.presenter.ProfilePresenter
import com.obrira.android.utils.AppComponents
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.util.ArrayList

class ProfileDocActivity : BaseActivity(), ProfileContract.ProfileView {

    private lateinit var presenter: ProfilePresenter
    /**
     * Uri of the last successful crop; onProfileDocUpload loads this local file into the preview,
     * not the URL returned by the upload.
     */
    private var imageUri: Uri ?= null
    /**
     * Which image the pending crop belongs to: 1 for the recent photo, 2 for the passport image, 0
     * before any tap. A click sets it just before the cropper opens, and onActivityResult reads it
     * back.
     */
    private var type = 0

    override fun injectView() {
        // presenter is lateinit, so this must run before anything calls into it; attachView
        // registers this activity as the view that receives the presenter's callbacks.
        presenter = ProfilePresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()

        setScreenAnalytics("VerifyIdentityScreen")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_doc)

        // A stored value that is neither AppComponents.RECENTPHOTOURL nor empty counts as already
        // uploaded, so the card is made non-clickable and the stored URL is shown, with the
        // placeholder drawable until it loads.
        if (mPref!!.recentPhoto != AppComponents.RECENTPHOTOURL && mPref!!.recentPhoto != ""){
            findViewById<CardView>(R.id.txtRecentPhoto).isClickable = false
            findViewById<AppCompatTextView>(R.id.txtRecentPhotoImg).setTextColor(getColorRes(R.color.light_blue))
            GlideApp.with(this).load(mPref!!.recentPhoto)
                .placeholder(R.drawable.ic_recent_photo)
                .centerInside()
                .into(findViewById<AppCompatImageView>(R.id.imgRecentPhoto))
        }

        // Same check for the passport image, compared against AppComponents.PHOTOURL instead.
        if (mPref!!.passport != AppComponents.PHOTOURL && mPref!!.passport != ""){
            findViewById<View>(R.id.txtPassport).isClickable = false
            findViewById<AppCompatTextView>(R.id.txtPassportImg).setTextColor(getColorRes(R.color.light_blue))
            GlideApp.with(this).load(mPref!!.passport)
                .centerInside()
                .placeholder(R.drawable.ic_recent_photo)
                .into(findViewById<AppCompatImageView>(R.id.imgPassportPhoto))
        }

        // Runs after the checks above, and setOnClickListener makes a view clickable again, which
        // undoes the isClickable = false set earlier; that is why each listener repeats the same
        // check.
        addComponent()
    }

    override fun addComponent() {
        setUpToolbar()

        findViewById<CardView>(R.id.txtRecentPhoto).setOnClickListener {
            // Already uploaded: the tap disables the card again instead of opening the cropper, so
            // the first tap on a finished card only locks it.
            if (mPref!!.recentPhoto != AppComponents.RECENTPHOTOURL && mPref!!.recentPhoto != ""){
                findViewById<CardView>(R.id.txtRecentPhoto).isClickable = false
                findViewById<AppCompatTextView>(R.id.txtRecentPhotoImg).setTextColor(getColorRes(R.color.light_blue))
            }else{
                // Remembered for onActivityResult, which passes it on to the presenter as the kind
                // of document.
                type = 1
                // Both branches crop to a square (5:5) with guidelines shown, and the crop menu
                // button uses the ok string. API 28 and later get a rectangular crop frame, older
                // versions an oval one, and the result comes back to this activity's
                // onActivityResult.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(5,5)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setCropMenuCropButtonTitle(resources.getString(R.string.ok))
                        .start(this)
                else
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(5,5)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setCropMenuCropButtonTitle(resources.getString(R.string.ok))
                        .start(this)
            }
        }

        findViewById<View>(R.id.txtPassport).setOnClickListener {
            if (mPref!!.passport != AppComponents.PHOTOURL && mPref!!.passport != ""){
                findViewById<View>(R.id.txtPassport).isClickable = false
                findViewById<AppCompatTextView>(R.id.txtPassportImg).setTextColor(getColorRes(R.color.light_blue))
            }else{
                // Same flow as the recent photo card, but with type 2 for the passport image.
                type = 2
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(5,5)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setCropMenuCropButtonTitle(resources.getString(R.string.ok))
                        .start(this)
                else
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(5,5)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setCropMenuCropButtonTitle(resources.getString(R.string.ok))
                        .start(this)
            }
        }
    }

    private fun setUpToolbar(){
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = "Verify Identity"
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = android.view.View.GONE
    }

    override fun onProfileGet(userModel: UserModel?, message: String?) {
    }

    override fun onProfileUpdate(userModel: UserModel?, message: String?) {
    }

    override fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>) {
    }

    override fun setInsuranceList(data: ArrayList<InsuranceCompaniesModel>) {
    }

    override fun setProfilePic(data: ProfilePicModel) {
    }

    /**
     * type is the value that was given to callProfileDocUpload; any value other than 1 or 2
     * changes nothing. A null userModel writes null into the preference.
     */
    override fun onProfileDocUpload(userModel: UserModel?, type: Int) {
        if (type == 1){
            findViewById<CardView>(R.id.txtRecentPhoto).isClickable = false
            findViewById<AppCompatTextView>(R.id.txtRecentPhotoImg).setTextColor(getColorRes(R.color.light_blue))
            mPref!!.recentPhoto = userModel?.recentPhoto
            GlideApp.with(this).load(imageUri).centerInside()
                .into(findViewById<AppCompatImageView>(R.id.imgRecentPhoto))
        }else if (type == 2){
            findViewById<View>(R.id.txtPassport).isClickable = false
            findViewById<AppCompatTextView>(R.id.txtPassportImg).setTextColor(getColorRes(R.color.light_blue))
            mPref!!.passport = userModel?.passportOrLicense
            GlideApp.with(this).load(imageUri).centerInside()
                .into(findViewById<AppCompatImageView>(R.id.imgPassportPhoto))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only crop results are handled; other request codes and a cancelled crop (any other
        // resultCode) are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri
                presenter.callProfileDocUpload(resultUri,type)
                imageUri = result.uri
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(
                    this,
                    "Cropping failed: " + result.error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        hideProgress()
        // Runs last, undoing the attachView done in injectView.
        presenter.detachView()
    }
}
