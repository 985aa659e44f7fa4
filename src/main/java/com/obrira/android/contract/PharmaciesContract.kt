/*
 * Declares a pharmacy view for lists, adding, deleting and map pins, and a presenter with five
 * Unit-returning requests, two of them nearby searches.
 */
package com.obrira.android.contract

import com.google.android.gms.maps.model.Marker
import com.obrira.android.base.BaseView
import com.obrira.android.model.PharmacyData
import com.obrira.android.model.PharmacyPin

import java.util.ArrayList

interface PharmaciesContract {

    interface PharmacyView : BaseView {

        fun onLoadPharmacies(pharmaciesData:ArrayList<PharmacyData>?)

        fun onAddPharmacy()

        fun onDeletePharmacy(position: Int, message: String?)

        /**
         * Takes a PharmacyPin together with an Int position.
         */
        fun setPinOnMap(pharmacyPin: PharmacyPin, pos: Int)
    }

    interface Presenter {

        fun callPharmaciesWS()

        fun callDeletePharmaciesWS(id: Int, position: Int)

        /**
         * The Marker is nullable, so a caller may pass none.
         */
        fun callAddPharmaciesWS(addMyPharmacy: Marker?, data: String)

        /**
         * Latitude and longitude are passed as Strings, and isSearch is an Int.
         */
        fun callGetNearByPharmacies(type: String, latitude: String, longitude: String, isSearch: Int)

        fun callGetNearBySearchPharmacies(type: String, name: String)
    }
}
