/*
 * Shows the end-of-session report screen. When the session's HTML summary arrives, it rewrites the
 * summary and appends the patient's stored profile details. It then picks a message and
 * booking-button visibility from the urgency wording, writes the HTML to the external cache and
 * uploads it. onCreateView wires the button, asks for the HTML and attaches the presenter, and
 * processMessage reacts to the matching notification. The menu handlers reuse the rewritten
 * session HTML and the cached file. The count field limits the uploads to the first matching
 * notification, and the file field is assigned only in processMessage.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.obrira.android.R
import com.obrira.android.activity.NewAppointmentActivity
import com.obrira.android.contract.PdfContract
import com.obrira.android.presenter.PdfPresenter
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.SendMessagesResponse
import com.zenrolia.mediktor.lib.MediktorCoreApp
import com.zenrolia.mediktor.lib.business.SessionBO
import com.zenrolia.mediktor.lib.data.external.WebServiceType
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO
import com.zenrolia.mediktor.lib.model.vo.SessionVO
import com.zenrolia.mediktor.mediktorui.MediktorApp
import com.zenrolia.mediktor.mediktorui.fragment.SessionBriefFragment

import io.github.lucasfsc.html2pdf.Html2Pdf

import java.io.File
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import quatavel.controller.RFMessage
import quatavel.controller.RFMessageNotifyParams

/**
 * Serves both as the session brief screen and as the view passed to PdfPresenter, which gets the
 * shared PreferenceHelper and handles the email upload.
 */
class PdfFragment : SessionBriefFragment(),PdfContract.logoutView, Html2Pdf.OnCompleteConversion {
    val MENU_ITEM_ITEM1 = 123210
    lateinit var book_btn:Button
    /**
     * Title of the chooser opened by the email menu item.
     */
    val INTENT_CHOOSER_MESSAGE =
        "dghf"



    /**
     * Builds the view and requests the session HTML; the result is handled later in
     * processMessage, not here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.custome_final_screen, container, false)

        book_btn = view.findViewById<View>(R.id.book_btn) as Button

        // mPref is read at click time, so the assignment further down has already run by then. A
        // blank insurance number after trimming only shows a toast. Otherwise the host activity is
        // finished before the booking screen starts, with the HTML and a fixed reason of "check".
        book_btn.setOnClickListener {
            var x:String = mPref.insuranceNumber.toString()

            if (x.trim().isEmpty()){
                Toast.makeText(activity, getString(R.string.completeProfileMessage), Toast.LENGTH_LONG).show()
            }else{
                var v = currentSession

                Log.d("mubi", v.reason+" sad")
                val intent2 = Intent(activity, NewAppointmentActivity::class.java)
                var b = currentSession
                intent2.putExtra("data",b.sessionInfoHtml)

                intent2.putExtra("reason","check")
                requireActivity().finish()
                startActivity(intent2)
            }

        }


        var ser: ServerInfoVO = MediktorCoreApp.getInstance().serverInfo
        // Only the exact language code "ar_AR" gets the Arabic label; every other language falls
        // back to English.
        if (ser.language == "ar_AR"){
            book_btn.text = "حجز موعد جديد"

        }else{
            book_btn.text = "Book Appointment"

        }
        // processMessage waits for a WEBSERVICE_SESSION_INFO_HTML notification carrying this same
        // session object.
        MediktorApp.getBO(SessionBO::class.java).doSessionInfoHtml(currentSession)
        mPref = PreferenceHelper(activity)
        val mContext: Context = requireContext()

        // Presenter Instance
        presenter = PdfPresenter(mContext, mPref)
        presenter.attachView(this)

        // Replaces the VM policy with an empty one so file:// URIs can be shared
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        return view
    }



    lateinit var file:File
     lateinit var mPref:PreferenceHelper
    private lateinit var presenter: PdfPresenter

    /**
     * Acts only on HTML notifications whose message is this very session instance (identity check,
     * not equality); all others go straight to super. A null parameters argument throws through
     * the !! operator.
     */
    override fun processMessage(
        parameters: RFMessageNotifyParams?,
        msg: RFMessage?) {
        Log.d("abc", "1")
        if (WebServiceType.WEBSERVICE_SESSION_INFO_HTML == parameters!!.notificationType
            && msg is SessionVO
            && msg === currentSession) {

            if (currentSession.sessionInfoHtml!=null ){
                // Incremented on every matching notification that has HTML. The rewrite and file
                // write repeat each time, but the upload block below runs only when count is 1.
                count++
                Log.d("mubi","inside")
                var sessionInfoHtml = currentSession.sessionInfoHtml!!
                sessionInfoHtml = sessionInfoHtml.replace("Mediktor","Brightcare")
                sessionInfoHtml = sessionInfoHtml.replace("Oskar","Brightcare")
                // String.replace rewrites every "</body>" occurrence, so HTML without a closing
                // body tag gets no patient block. The preference values are concatenated as they
                // are, so a null one appears as the text "null".
                sessionInfoHtml = sessionInfoHtml.replace("</body>", "<div class=\"report-content\"><div class=\"report-audit-info\"><p>Patient Name : " +mPref.firstName +" "+mPref.lastName+"</p>" +
                        "<p>Patient Address : "+mPref.address+"</p>" +
                        "<p>Patient Phone : "+mPref.mobileNumber+"</p>" +
                        "<p>Patient Location : "+mPref.latitude+","+mPref.longitude+"</p></div></div></body>")
                var substring = sessionInfoHtml.substring(sessionInfoHtml.length - 300)
                Log.d("mubi",substring)
                // Stored back on the session so the booking button and menu handler pass the
                // rewritten HTML to the next screen.
                currentSession.sessionInfoHtml = sessionInfoHtml

                // Urgency comes only from text matching. "Medium urgency" or "Low urgency" shows
                // the booking button, while any other HTML, including one with neither phrase,
                // hides it. INVISIBLE keeps the button's layout space.
                if (sessionInfoHtml.contains("Medium urgency")||sessionInfoHtml.contains("Low urgency")) {
                    Log.d("mubi","low")

                    book_btn.visibility = View.VISIBLE

                    var ser: ServerInfoVO = MediktorCoreApp.getInstance().serverInfo
                    if (ser.language == "ar_AR"){

                        requireView().findViewById<TextView>(R.id.textView12).text = "يرجى تحديد موعد مع أخصائي رعاية صحية\u064b\u064b"
                    }else{
                        requireView().findViewById<TextView>(R.id.textView12).text = "Please schedule an appointment with a healthcare professional"

                    }
                } else {
                    Log.d("mubi","high")

                    book_btn.visibility = View.INVISIBLE

                    var ser: ServerInfoVO = MediktorCoreApp.getInstance().serverInfo
                    if (ser.language == "ar_AR"){
                        requireView().findViewById<TextView>(R.id.textView12).text = "تمت إعادة توجيه تفاصيل الاتصال الخاصة بك إلى أخصائي رعاية صحية سيتصل بك قريب"
                    }else{
                        requireView().findViewById<TextView>(R.id.textView12).text = "Your contact details have been forwarded to a healthcare professional who will contact you shortly"

                    }
                }

                // Written as result.html each time, replacing the previous content; the email menu
                // item attaches this same file.
                val cacheDir = requireContext().externalCacheDir
                file = File(cacheDir, "result.html")
                FileOutputStream(file).use { os ->
                    os.write(sessionInfoHtml.toByteArray())
                }

                val apiService: ApiInterface? = ApiService.getInstance()


                val pref1 = PreferenceHelper(activity)

                val mediaType = MediaType.parse("multipart/form-data")
                val requestFile = RequestBody.create(mediaType, file)
                // The multipart field is named "ChatBotPDF" and carries the cached file under its
                // own name, result.html.
                var part: MultipartBody.Part? = MultipartBody.Part.createFormData("ChatBotPDF", file.name, requestFile)

                // Limits the email and the upload to the first matching notification handled by
                // this fragment instance.
                if (count == 1) {

                    // contains is case-sensitive, so lowercase spellings such as "covid" do not
                    // trigger the email.
                    if (sessionInfoHtml.contains("COVID19") || sessionInfoHtml.contains(
                            "COVID"
                        ) || sessionInfoHtml.contains("COVID-19") || sessionInfoHtml.contains(
                            "Covid 19"
                        ) || sessionInfoHtml.contains("Coronovirus") || sessionInfoHtml.contains("كورونا") || sessionInfoHtml.contains(
                            "Corona"
                        )
                    ) {

                        // Sends the full rewritten HTML through the presenter, in addition to the
                        // file upload below.
                        presenter.callEmailUpload(
                            "support@gp-support.example",
                            "support@gp-support.example",
                            "Email from DOH",
                            sessionInfoHtml
                        )
                    }
                    // Throws if ApiService has no instance. The call runs asynchronously, and on
                    // Android Retrofit delivers its callbacks on the main thread by default.
                    val call = apiService!!.callPdfUpload(pref1.token.toString(), part)
                    call.enqueue(object : Callback<SendMessagesResponse> {
                        override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                            Log.d("res", t.message.toString())
                            val isConnection = t is SocketTimeoutException || t.cause is SocketTimeoutException

                        }

                        override fun onResponse(
                            call: Call<SendMessagesResponse>,
                            response: Response<SendMessagesResponse>) {
                            if (response.isSuccessful) {
                                Log.d("res", response.body().toString())
                                val isSuccess: Boolean = response.body()?.isSuccess ?: throw NullPointerException()

                            } else {
                                // Errors while reading or parsing the error body as JSON are
                                // caught and ignored.
                                var jsonObject: JSONObject? = null
                                try {
                                    var errorBody: String? = null
                                    errorBody = response.errorBody()?.string()

                                    jsonObject = JSONObject(errorBody)

                                } catch (e: Exception) {
                                }

                            }
                        }
                    })
                    // The map is local to this block and holds only the one call.
                    val mapData = ConcurrentHashMap<Int, Call<SendMessagesResponse>>()
                    mapData[0] = call
                }
            }

        }

        // Runs for every notification, including the ones handled above.
        super.processMessage(parameters, msg)
    }



    override fun onServerError(throwable: Throwable) {
        TODO("not implemented")
    }


    /**
     * Only logs the file name; a null argument throws.
     */
    override fun compartirPdf(pdfFile: File?) {
        val filename = pdfFile!!.name

        Log.d("abc", filename)
    }

    /**
     * Shared between calls to processMessage for the lifetime of this fragment instance.
     */
    var count = 0

    override fun setScreenAnalytics(screen: String) {

    }

    /**
     * Inflates menu_empty; onOptionsItemSelected reacts to the book_appointment_pdf and
     * send_email_pdf item ids.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_empty, menu)
    }

    /**
     * Both branches fall through, so the method always returns the superclass result, even for
     * items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Unlike the button, this path skips the insurance-number check and passes the session's
        // own reason.
        if (item.itemId == R.id.book_appointment_pdf) {
            var v = currentSession

            Log.d("mubi", v.reason+" sad")
            val intent = Intent(activity, NewAppointmentActivity::class.java)
            var b = currentSession
            intent.putExtra("data",b.sessionInfoHtml)
            var v1 = currentSession
            intent.putExtra("reason",v1.reason)
            requireActivity().finish()
            startActivity(intent)
        }

          if (item.itemId == R.id.send_email_pdf) {

              val email = Intent(Intent.ACTION_SEND)
              email.type = "message/rfc822"
              email.putExtra(Intent.EXTRA_SUBJECT, "Report")
              email.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@report-desk.example"))
              // The authority must match a FileProvider declared as packageName + ".fileprovider".
              // The file must already have been assigned by processMessage, because reading an
              // unset lateinit property throws.
              email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file))
              // Lets the app picked in the chooser read the content URI of the attachment.
              email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
              email.putExtra(Intent.EXTRA_TEXT, "Report is attached")

             // With no context nothing is sent, and if no app can handle the chooser the error is
             // only logged.
             try {
                 val mContext = context
                 if (mContext != null) {
                     val intentToSend = Intent.createChooser(
                         email,
                         INTENT_CHOOSER_MESSAGE
                     )

                     mContext.startActivity(intentToSend)
                 }
             }catch (e: ActivityNotFoundException) {
                 Log.d("NotificationScheduler", "No Intent matcher found")

             }
          }
        return super.onOptionsItemSelected(item)
    }



    /**
     * The presenter's view callbacks below either do nothing or only log, so no progress, message
     * or result is shown to the user.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showMessage(message: String) {
    }

    override fun onSuccess() {
        Log.d("mubi","success")
    }

    override fun onLogout(msg: String) {
    }

    override fun onFailed() {
        Log.d("mubi","fail")
    }

    override fun hideEmptyView() {

    }

    override fun showEmptyView(msg: String) {

    }
}
