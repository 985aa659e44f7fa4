/*
 * Declares a booking view with seven callbacks and a presenter with seven Unit-returning requests
 * for patients, hospitals, specialities, GPs, date slots, appointment types and the booking
 * itself.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.AppointmentTypeModel
import com.obrira.android.model.DateSlotModel
import com.obrira.android.model.GPModel
import com.obrira.android.model.HospitalModel
import com.obrira.android.model.PatientModel
import com.obrira.android.model.SpecialtiesModel

import java.util.ArrayList

interface BookAppointmentContract {

    interface AppointmentView : BaseView {

        fun setPatientAdapter(arrayList: ArrayList<PatientModel>)

        fun setHospital(arrayAdapter: ArrayList<HospitalModel>)

        fun setSpecialities(array: ArrayList<SpecialtiesModel>)

        fun setGPAdapter(arrayList: ArrayList<GPModel>)

        fun setDateSlot(arrayList: ArrayList<DateSlotModel>)

        fun onBookedAppointment(message: String)

        fun setAppointmentTypeAdapter(arrayList: ArrayList<AppointmentTypeModel>)
    }

    interface Presenter {

        fun callGetPatientListWS()

        /**
         * Takes the schedule date and speciality id as Strings.
         */
        fun callHospitalList(scheduleDate: String, specialityId: String)

        fun callGetSpecialities()

        /**
         * Needs a hospitalId in addition to the schedule date and speciality id that
         * callHospitalList also takes.
         */
        fun callGetGPListWS(hospitalId: String, scheduleDate: String, specialityId: String)

        /**
         * Takes a GP id plus two date strings, all passed as Strings.
         */
        fun callGetDateSlotWS(gpId: String, scheduleOn: String, appointmentDateTime: String)

        /**
         * Mixes Int ids, userId, gpId and appointTypeId, with String date, comments and data.
         */
        fun callBookAppointMent(dateTime: String, userId: Int, comments: String, gpId: Int, appointTypeId: Int, data: String)

        fun callAppointmentTypeWS()
    }
}
