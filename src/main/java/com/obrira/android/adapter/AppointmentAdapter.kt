/*
 * Shows a list of appointments as RecyclerView rows and handles the actions each row offers.
 * onBindViewHolder parses each appointment's scheduleOn string with inputFormat and builds a date
 * label. When isShow is true, it also offers a video call and a pay button, and may schedule a
 * reminder. Row actions and dialogs hand their work to appointmentFragment.presenter: a video
 * token request, a delete, or a charge. One detail dialog is reused for every row. The stripe
 * client is created in onCreateViewHolder, so showPaymentDialog can only create a card token after
 * at least one row view has been created.
 */
package com.obrira.android.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.obrira.android.AppointmentReceiver
import com.obrira.android.R
import com.obrira.android.base.GlideApp
import com.obrira.android.fragment.AppointmentFragment
import com.obrira.android.jobs.NotificationScheduler
import com.obrira.android.model.AppointmentModel
import com.obrira.android.utils.PreferenceHelper
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime

/**
 * isShow controls whether rows get the video call, payment and reminder features; when it is
 * false, the video and delete controls are hidden.
 */
class AppointmentAdapter(val context: Context,
                         val arrayList: ArrayList<AppointmentModel>,
                         val isShow:Boolean,val appointmentFragment: AppointmentFragment) : RecyclerView.Adapter<AppointmentAdapter.ViewHolder>() {
    /**
     * A single detail dialog is shared by all rows; showDialog refills its views on each call
     * instead of building a new dialog.
     */
    private val builder = MaterialDialog(context).customView(
            R.layout.dialog_appointment_detail, scrollable = true, horizontalPadding = false
    )

    private var imgCloseDialog: AppCompatImageView? = null
    private val mPref = PreferenceHelper(context)
    var stripe: Stripe? = null
    private var paymentIntentClientSecret: String? = null
    /**
     * Has no zone suffix, so scheduleOn strings are read in the device's default time zone; a
     * string that does not match this pattern makes parse throw.
     */
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    val outputDate = SimpleDateFormat("d MMM")
    val outputTime = SimpleDateFormat("hh:mm a")
    val outputYear = SimpleDateFormat("yyyy")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.row_item_appointment,
                parent, false)
        // Runs once per created view holder, replacing the shared client each time;
        // showPaymentDialog reads this field through a safe call.
        stripe = Stripe(context, PaymentConfiguration.getInstance(context).publishableKey)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: AppointmentAdapter.ViewHolder, position: Int) {
        val model = arrayList[position]
        holder.txtGpName.text =
                (if (model.gpName == null || model.gpName.isEmpty()) "No Record" else model.gpName.toString()).trim()
        holder.txtGpType.text = model.typeName.toString().trim()
        GlideApp.with(context).load(model.gpProfilePicture).error(R.drawable.default_profile)
                .placeholder(R.drawable.default_profile).into(holder.img_profile)
        holder.patientName.text = model.patientName
        // date is nullable here; later uses either force it with !! or sit inside try blocks that
        // fall back to true.
        val date = inputFormat.parse(model.scheduleOn)
        if (isShow){
            holder.imgVideoCall.visibility = View.VISIBLE
            // Unpaid appointments show the charge and a pay button; paid ones hide the whole pay
            // layout.
            if (!model.isPaid){
                holder.charges.text = "$ "+model.consultationCharges.toString()
                holder.pay_layout.visibility = View.VISIBLE
                holder.pay_btn.setOnClickListener {
                    showPaymentDialog(model)
                }
            }else{
                holder.pay_layout.visibility = View.GONE
            }

            if (mPref.isMainUser){
                // Subtracts 15 minutes from the start time, so a 10:00 appointment gives a
                // reminder at 09:45. This runs on every bind of the row, but only for the main
                // user.
                val notificationTime = date!!.time - (15 * 60 * 1000) // 15 minutes in milliseconds
                val notificationDate = Date(notificationTime)

                // Check if the notification date is in the future before setting a reminder
                if (notificationDate.after(Calendar.getInstance().time)) {
                    NotificationScheduler.setReminder(
                            context,
                            AppointmentReceiver::class.java,
                        notificationDate,
                        model.appointmentId,
                        model.gpName, model.scheduleOn,
                        context.resources.getString(R.string.you_have_appointment_with),
                        context.resources.getString(R.string.at)
                    )

                }

            }

        }else{
            holder.imgVideoCall.visibility = View.GONE
            holder.imgDelete.visibility = View.GONE
        }

        // If date is null, the !! throws and the catch treats the appointment as today, so the
        // label becomes "Today".
        val isToday = try {
             DateTime(date?.time!!).withTimeAtStartOfDay().isEqual(DateTime(Date()).withTimeAtStartOfDay())
        } catch (e:Exception) {
            true
        }
        var newDate = ""
        if (!isToday) {
           newDate = outputDate.format(date)
        } else {
            newDate = "Today"
        }


        val msg = SpannableString(newDate)
        // Enlarges only the date part; the time or year appended below keeps the normal size.
        msg.setSpan(RelativeSizeSpan(1.4f), 0, msg.length, 0)
        // Show the time for today and dates within the recent range, otherwise the year
        val isTimeShow = try {
            if (!isToday){
                val prevDate = Calendar.getInstance()
                prevDate.time = date
                // The month is passed as Calendar.MONTH + 1, and monthsBetweenDates hands it
                // straight to Calendar.set as the MONTH field.
                var difference = monthsBetweenDates(prevDate.get(Calendar.YEAR),prevDate.get(Calendar.MONTH)+1,prevDate.get(Calendar.DAY_OF_MONTH))

                // Only results from -6 to -1 show the time; zero, positive values, and -7 or less
                // show the year instead.
                if (difference > -7 && difference < 0)true else false

            }else{
                true
            }
        } catch (e:Exception) {
            true
        }

        if (isTimeShow){
            holder.txtDateTime.text = TextUtils.concat(msg," "+outputTime.format(date))
        }else{
            holder.txtDateTime.text = TextUtils.concat(msg," "+outputYear.format(date))

        }


        // Passes the date parsed during this bind; a null date throws here when tapped.
        holder.txtDetail.setOnClickListener { showDialog(model, date!!) }
        holder.imgVideoCall.setOnClickListener {
            val date = inputFormat.parse(model.scheduleOn)


            // The call is allowed only after the scheduled start and before 20 minutes have
            // passed; for a 10:00 slot, that is strictly between 10:00 and 10:20.
            if (Date().after(date)&& Date().before(Date(date.time + 20 * 60 * 1000))){
                appointmentFragment.presenter?.callVideoTokenWs(model.appointmentId,model.gpName)
            }else{
                Toast.makeText(context,context.resources.getString(R.string.youCanCallOnlyInYourScheduleTime),Toast.LENGTH_SHORT).show()
            }

        }
        // Uses adapterPosition at click time rather than the bind-time position, so the index
        // stays current after earlier rows are removed.
        holder.imgDelete.setOnClickListener { showDeleteDialog(holder.adapterPosition,
            model.appointmentId!!
        ) }
        holder.imgVideoCall.visibility = if (isShow) View.VISIBLE else View.GONE
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtDateTime: AppCompatTextView = itemView.findViewById(R.id.txtDateTime)

        val txtDetail: TextView = itemView.findViewById(R.id.txtDetail)
        val txtGpName: AppCompatTextView = itemView.findViewById(R.id.txtGpName)
        val txtGpType: AppCompatTextView = itemView.findViewById(R.id.txtGpType)
        val imgVideoCall: AppCompatTextView = itemView.findViewById(R.id.imgVideoCall)
        val llDetail: LinearLayout = itemView.findViewById(R.id.llDetail)
        val imgDelete: AppCompatTextView = itemView.findViewById(R.id.imgDelete)
        val patientName: AppCompatTextView = itemView.findViewById(R.id.patientName)
        val img_profile: ImageView = itemView.findViewById(R.id.img_profile)
        val charges : TextView = itemView.findViewById(R.id.charges)
        val pay_btn : AppCompatButton = itemView.findViewById(R.id.btn_pay)
        val pay_layout : LinearLayout = itemView.findViewById(R.id.pay_layout)

    }

    /**
     * The delete is only requested when the user confirms; the presenter receives both the
     * appointment id and the row index. If the presenter is null, nothing is sent.
     */
    fun showDeleteDialog(position: Int,id:String) {
        val dialog = MaterialDialog(context).apply {
            positiveButton(text = context.resources.getString(R.string.confirm))
            negativeButton(text = context.resources.getString(R.string.cancel))
            title(text = context.getString(R.string.delete_pharmacy))
            message(text = context.resources.getString(R.string.areYouSureToDelete))
        }
        dialog.positiveButton {
            it.dismiss()
            appointmentFragment.presenter?.callDeleteAppointmentWs(id,position)
        }

        dialog.negativeButton {
            it.dismiss()
        }
        dialog.show()
    }

    /**
     * Every call looks up the shared dialog's views again and replaces the video button listener,
     * so the dialog always reflects the last appointment opened.
     */
    fun showDialog(model: AppointmentModel, date: Date) {

        val gpName = builder.findViewById<AppCompatTextView>(R.id.gpName)
        val dateTime = builder.findViewById<AppCompatTextView>(R.id.gpDate)
        val gpType = builder.findViewById<AppCompatTextView>(R.id.gpType)
        val gpTime = builder.findViewById<AppCompatTextView>(R.id.gpTime)
        val gpComment = builder.findViewById<AppCompatTextView>(R.id.gpComment)
        val imgVideoCall = builder.findViewById<AppCompatTextView>(R.id.dia_imgVideoCall)
        if (isShow){
            imgVideoCall.visibility = View.VISIBLE
        }else{
            imgVideoCall.visibility = View.GONE
        }
        imgVideoCall.setOnClickListener {
            // Parses scheduleOn again instead of using the date argument, and applies the same
            // 20-minute call window as the row button.
            val date = inputFormat.parse(model.scheduleOn)


            if (Date().after(date)&& Date().before(Date(date.time + 20 * 60 * 1000))){
                appointmentFragment.presenter?.callVideoTokenWs(model.appointmentId,model.gpName)
            }else{
                Toast.makeText(context,context.resources.getString(R.string.youCanCallOnlyInYourScheduleTime),Toast.LENGTH_SHORT).show()
            }


        }


        // Unlike the row, an empty name here shows the no_result_found string instead of "No
        // Record".
        gpName.text =
                if (model.gpName == null || model.gpName.isEmpty()) context.resources.getString(
                        R.string.no_result_found
                )
                else model.gpName.toString().trim()
        // Shows the full month name and year, unlike the short "d MMM" row label.
        val newDateTime = SimpleDateFormat("d MMMM yyyy")
        dateTime.text = newDateTime.format(date)
        // A null typeName shows as empty text instead of the string "null".
        if (model.typeName == null)
            gpType.text =""
        else
            gpType.text = model.typeName

        gpTime.text = outputTime.format(date)
        gpComment.text = model.comment

        imgVideoCall.visibility = if (isShow) View.VISIBLE else View.GONE

        builder.window!!.setBackgroundDrawable(
                ColorDrawable(
                        Color.TRANSPARENT
                )
        )


        builder.show()
    }


    /**
     * Counts months from the given date to today: the month and year differences, plus a
     * correction based on the day of month. Dates after today give negative results. Example:
     * today is day 10 of a 31-day month with MONTH 2, and the target is MONTH 5, day 20 of the
     * same year. The day difference is -10, so diff = 31 - 10 = 21 > 0, subtractor is 0, and the
     * result is 0 + (2 - 5) = -3.
     */
    fun monthsBetweenDates(year: Int, monthNumber: Int, dayNumber: Int): Int {
        val cal = Calendar.getInstance()
        // Sets YEAR, MONTH and DAY_OF_MONTH together; Calendar is lenient by default, so
        // out-of-range values roll over into later fields.
        cal[year, monthNumber] = dayNumber
        val today = Calendar.getInstance()

        var subtractor = -1
        // When today's day is earlier in the month than the target's, subtractor becomes 0, or -1
        // if diff is not positive. Otherwise it is 1; for example, today day 20 against target day
        // 10 with months 2 and 5 gives 1 - 3 = -2.
        if (today.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH) < 0) {
            val diff = today.getActualMaximum(Calendar.DAY_OF_MONTH) + (today.get(Calendar.DAY_OF_MONTH) - cal.get(
                    Calendar.DAY_OF_MONTH))
            subtractor = if (diff > 0) {
                0
            } else {
                -1
            }
        } else {
            subtractor = 1
        }

        val month = (subtractor + (today.get(Calendar.MONTH) - cal.get(Calendar.MONTH)) +
                12 * (today.get(Calendar.YEAR) - cal.get(Calendar.YEAR)))

        Log.d("devlog", month.toString())
        return month
    }
    /**
     * A new payment dialog is built on each call. A card token is requested only after the widget
     * validates all fields. On success the dialog closes and the presenter is asked to charge
     * using the appointment id, the token id and the charge converted to Int.
     */
    fun showPaymentDialog(dataModel: AppointmentModel) {
        val paymentDialog = MaterialDialog(context).customView(
            R.layout.dialog_appointment_payment,
            scrollable = true, horizontalPadding = false
        )

        paymentDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        // The custom view is present because customView was set on this dialog just above.
        val customView = paymentDialog.getCustomView()!!
        val pay_btn = customView.findViewById<TextView>(R.id.pay_btn)
        val mCardInputWidget = customView.findViewById<CardMultilineWidget>(R.id.cardMultiLineWidget1)
        pay_btn.setOnClickListener{
            if(mCardInputWidget.validateAllFields()){
                // The current time in milliseconds, as a string, is passed with the card params.
                // If no view holder has been created yet, stripe is null and nothing is requested.
                stripe?.createCardToken(mCardInputWidget.cardParams!!,"${Calendar.getInstance().timeInMillis}",callback = object :
                    ApiResultCallback<Token> {
                    override fun onSuccess(result: Token) {
                        paymentDialog.dismiss()
                        appointmentFragment.presenter!!.callChargePayment("${dataModel.appointmentId}",result.id,"${dataModel.consultationCharges.toInt()}")
                    }

                    override fun onError(e: Exception) {

                        // On error the dialog stays open, so the user can correct the card and try
                        // again.
                        Toast.makeText(context,e.localizedMessage,Toast.LENGTH_LONG).show()
                    }
                })

            }else{
                Toast.makeText(context,"Please input valid card information",Toast.LENGTH_LONG).show()
            }

        }

        // The dialog is freshly built, so this check only guards against showing it twice within
        // this call.
        if (!paymentDialog!!.isShowing)
            paymentDialog.show()
    }



}
