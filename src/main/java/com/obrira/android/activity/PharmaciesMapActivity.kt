/*
 * Shows pharmacies on a Google map in one of two modes chosen by the "pName" extra. With an empty
 * name, the screen gets the device's last location, asks PharmacyPresenter for nearby pharmacies,
 * and draws the results through setPinOnMap. Tapping the map searches again around the camera
 * centre, and tapping a marker opens a panel whose button sends that pharmacy to the presenter.
 * With a name, it drops one pin at the passed coordinates and hides the search bar. markerMap
 * links each drawn marker to its Result, and mMap is only usable after onMapReady.
 */
package com.obrira.android.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.PharmaciesContract
import com.obrira.android.model.PharmacyData
import com.obrira.android.model.PharmacyPin
import com.obrira.android.model.Result
import com.obrira.android.presenter.PharmacyPresenter
import com.obrira.android.utils.CommonUtils
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView
import kotlinx.android.synthetic.main.activity_pharmacies_map.*

class PharmaciesMapActivity : BaseActivity(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener, PharmaciesContract.PharmacyView,
    ToolTipView.OnToolTipViewClickedListener {
    private lateinit var helpIcon: AppCompatImageView
    // Holds the tooltip that is showing, or null; the help button uses it to decide whether to
    // remove the tooltip or add one.
    private var toolTipV: ToolTipView? = null
    private lateinit var mMap: GoogleMap
    // Stays 0.0 until a last known location arrives, so a first result set drawn before then
    // centres the camera on 0,0.
    private var latitude = 0.0
    private var longitude = 0.0
    // Passed to both permission requests and matched again in onRequestPermissionsResult.
    val PERMISSION_REQUEST_CODE = 200
    // Name and coordinates of a single pharmacy to show; an empty name selects the browse-and-add
    // mode instead.
    private var pName: String? = ""
    private var pLat: String? = ""
    private var pLong: String? = ""
    private lateinit var presenter: PharmacyPresenter
    private var pharmacyPin: PharmacyPin? = null
    private var addMarker: Marker? = null
    // Keys are exactly the markers currently drawn, since setPinOnMap clears this map together
    // with mMap before adding new ones.
    private val markerMap = HashMap<Marker?, Result>()
    // True until the first non-empty result set is drawn, so only that set centres the camera on
    // the device location.
    private var isFirst = true
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    // Dropping the reference makes the next help tap create a new tooltip instead of trying to
    // remove this one.
    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        toolTipV = null
    }

    override fun injectView() {
        presenter = PharmacyPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pharmacies_map)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Without permission, the location is fetched later from onRequestPermissionsResult once
        // the user grants it.
        if (checkPermission()) {
            getCurrentLocation()
        } else {
            requestPermission()
        }
        pName = intent.getStringExtra("pName")
        pLat = intent.getStringExtra("pLat")
        pLong = intent.getStringExtra("pLong")

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives asynchronously in onMapReady, which assigns mMap; setPinOnMap reads
        // mMap, so it must not run before that.
        mapFragment.getMapAsync(this)

        setUpToolbar()
        // Requires that a marker from the latest results was clicked first; otherwise the lookup
        // is null and the !! throws.
        txtAddPharmacy.setOnClickListener {
            presenter.callAddPharmaciesWS(
                addMarker,
                markerMap[addMarker]!!.vicinity
            )
        }

        imgSearch.setOnClickListener {
            // Blank or whitespace-only input is ignored; the trimmed text is sent as the query
            // with the type "pharmacy".
            if (!TextUtils.isEmpty(edtSearchView.text.toString().trim())) {
                CommonUtils.hideSoftKeyboard(this)
                presenter.callGetNearBySearchPharmacies(
                    "pharmacy",
                    edtSearchView.text.toString().trim()
                )
            }
        }
        edtSearchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (TextUtils.isEmpty(edtSearchView.text.toString().trim())) {
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // The search bar is visible only when the passed name is exactly the empty string.
        if (pName == "") {
            rlSearch.visibility = View.VISIBLE
        } else {
            rlSearch.visibility = View.GONE
        }
    }

    // lastLocation can be null, for example when the device has no cached fix; then no request is
    // made and latitude/longitude stay 0.0.
    private fun getCurrentLocation() {
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null) {
                    latitude = location.latitude
                    longitude = location.longitude
                    // Only browse mode loads nearby pharmacies here; search flag 0 makes
                    // setPinOnMap keep the camera where it is after the first load.
                    if (TextUtils.isEmpty(pName)) presenter.callGetNearByPharmacies(
                        "pharmacy",
                        latitude.toString(),
                        longitude.toString(),
                        0
                    )
                }
            }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setOnMarkerClickListener(this)
        // GoogleMap keeps only one map-click listener, so in browse mode the listener set below
        // replaces this one.
        mMap.setOnMapClickListener {
            ll_add_location.visibility = View.GONE
        }

        if(TextUtils.isEmpty(pName))
        // Reloads pharmacies around the current camera centre; when results come back, setPinOnMap
        // hides the add panel.
        mMap.setOnMapClickListener {
            presenter.callGetNearByPharmacies(
                "pharmacy",
                mMap.cameraPosition.target?.latitude.toString(),
                mMap.cameraPosition.target?.longitude.toString(), 0
            )
        }

        // Reasons below 2 mean REASON_GESTURE, so the hint appears only when the user drags the
        // map, not when code moves the camera.
        mMap.setOnCameraMoveStartedListener { i ->
            if (i < 2) {
                Snackbar.make(
                    rootView,
                    getString(R.string.pleaseTouchAndHoldLocation),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }

        if (!TextUtils.isEmpty(pName)) {
            val sydney = LatLng(pLat!!.toDouble(), pLong!!.toDouble())
            val markerOptions =
                MarkerOptions().position(sydney).title(pName).icon(
                    BitmapDescriptorFactory.fromResource(
                        R.drawable.ic_location_sm
                    )
                )
            mMap.addMarker(markerOptions)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 12f))
        }
    }

    // Returning false keeps the map's default behaviour of centring on the marker and showing its
    // info window.
    override fun onMarkerClick(marker: Marker): Boolean {
        addMarker = marker
        if (TextUtils.isEmpty(pName)) {
            ll_add_location.visibility = View.VISIBLE
            // A marker not in markerMap, such as the single pin in named mode, leaves these texts
            // null.
            txt_type.text = markerMap[
                    marker
            ]?.name
            txtDateTime.text = markerMap[
                    marker
            ]?.vicinity


            if (marker?.position?.latitude != null) {
            }
        }else{
            ll_add_location.visibility = View.GONE
        }

        return false
    }

    override fun addComponent() {
    }

    override fun onAddPharmacy() {
        ll_add_location.visibility = View.GONE
    }

    override fun onDeletePharmacy(position: Int, message: String?) {
    }

    override fun onLoadPharmacies(pharmaciesData: ArrayList<PharmacyData>?) {


    }

    // When results are null or empty, nothing changes: the previous markers, markerMap and camera
    // stay as they were.
    override fun setPinOnMap(pharmacyPin: PharmacyPin, search: Int) {
        this.pharmacyPin = pharmacyPin

        val results = pharmacyPin.results
        if (results != null && results.isNotEmpty()) {
            ll_add_location.visibility = View.GONE
            // The map and markerMap are cleared together so that no key points to a marker that is
            // no longer drawn.
            mMap.clear()
            markerMap.clear()

            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line, results
            )
            adapter.notifyDataSetChanged()

            for (i in results.indices) {
                val result = results[i]
                val lat = LatLng(result.geometry.location.lat, result.geometry.location.lng)
                val marker = mMap.addMarker(
                    MarkerOptions().position(lat).title(result.name).icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_location_sm
                        )
                    )
                )
                // Each marker is stored with its Result so that a marker click and the add button
                // can read its name and vicinity.
                markerMap[marker] = result
            }

            // Example: on the first load after a location of 12.9, 77.6, the camera moves there at
            // zoom 12; later loads use the search flag.
            if (isFirst) {
                mMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            latitude,
                            longitude
                        ), 12f
                    )
                )
                isFirst = false
            } else {
                // Flag 0 keeps the current centre and only resets the zoom to 12; flag 1 moves to
                // the first result; any other value leaves the camera alone.
                if (search == 0) {
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                mMap.cameraPosition.target?.latitude!!,
                                mMap.cameraPosition.target?.longitude!!
                            ), 12f
                        )
                    )
                } else if (search == 1) {
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                results[0].geometry.location.lat,
                                results[0].geometry.location.lng
                            ), 12f
                        )
                    )
                }
            }
        }
    }

    // Back navigation calls onBackPressed; the help area toggles a tooltip anchored to helpIcon,
    // which must be set before addToolTipView runs.
    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.find_pharmacy)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        helpIcon = toolbar.findViewById(R.id.imgHelp)
        toolbar.findViewById<LinearLayout>(R.id.lin_help).setOnClickListener {
            if (toolTipV != null) {
                toolTipV?.remove()
                toolTipV = null
            } else {
                addToolTipView()
            }
        }
    }

    // Builds a black tooltip with a shadow from tooltip_textview and shows it over the help icon
    // inside the tooltip relative layout.
    private fun addToolTipView() {
        val toolTip = ToolTip()
            .withContentView(
                LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null)
            )
            .withColor(Color.BLACK)
            .withShadow()
        val textView =
            toolTip.contentView.findViewById<AppCompatTextView>(R.id.tooltip_text)

        textView.text = getString(R.string.find_pharmacy_from_google)
        toolTipV =
            activity_main_tooltipRelativeLayout.showToolTipForView(toolTip, helpIcon)

        // Registers the activity so that a tap on the tooltip resets toolTipV through
        // onToolTipViewClicked.
        toolTipV?.setOnToolTipViewClickedListener(this)
    }

    // Draws custom_marker_layout into an ARGB_8888 bitmap at its measured size; the context is
    // cast to Activity to read the screen metrics, so it must be one.
    fun createCustomMarker(context: Context): Bitmap {
        val marker = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.custom_marker_layout, null
        )
        val markerImage: AppCompatImageView = marker.findViewById(R.id.imgMarker)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The width is 52 raw pixels and the height wraps the content, before the view is measured
        // and laid out against the screen size.
        marker.layoutParams = ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT)
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        marker.buildDrawingCache()
        val bitmap =
            Bitmap.createBitmap(marker.measuredWidth, marker.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        marker.draw(canvas)

        return bitmap
    }

    // Only fine location is checked; coarse-only access counts as not granted.
    private fun checkPermission(): Boolean {
        val permissionState = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        return permissionState == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // An empty result array, as when the request is interrupted, does nothing; only the
            // first entry matters, since only one permission is requested.
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation()
                } else {
                    // After a denial, the explanation dialog appears only on API 23+ and only
                    // while the system still allows a rationale; its OK button asks again with the
                    // same code.
                    showMessage("Permission Denied, dYou cannot access location data.")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            val alertDialog = AlertDialog.Builder(this)
                            alertDialog.setMessage("You need to allow access location the permissions")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok)
                                ) { _, _ ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(
                                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                            PERMISSION_REQUEST_CODE
                                        )
                                    }
                                }
                                .setNegativeButton(
                                    getString(R.string.cancel)
                                ) { dialog, _ -> dialog.cancel() }
                            alertDialog.create().show()
                        }
                    }
                }
            }
        }
    }
}
