/*
 * Declares the app's REST endpoints as Retrofit calls: each method returns an unexecuted Call
 * whose JSON reply Gson parses into the named response type. Most requests carry the session token
 * as a query value and a fixed API-key header. Request data travels in one of four ways: a string
 * map sent as one JSON object, a list of maps sent as a JSON array, multipart parts for file
 * uploads, or plain query values. The last two methods have relative paths written for the maps
 * base URL set by getMapClient, while the rest fit the main API base.
 */
package com.obrira.android.webservice;

import com.obrira.android.model.PharmacyPin;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

//api methods
public interface ApiInterface {

    /**
     * Each element of the parts array is sent as its own multipart part, so several files can go
     * in one request; the token stays in the query string.
     */
    @Multipart
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/UpdateProfilePicture")
    Call<UpdateProResponse> callProfileDoc(@Query("token") String token,@Part MultipartBody.Part[] multipartBody);

    /**
     * Both token and id go in the query string; the reply is parsed as MedHistoryResponse, the
     * shape shared by many save and delete calls below.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("VideoCall/GetToken")
    Call<MedHistoryResponse> callVideoTokenWS(@Query("token") String token, @Query("id") String id);

    /**
     * Gson writes the HashMap as one flat JSON object of string keys and string values, so every
     * field, numbers included, is sent as a string.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/SaveMedicalHistory")
    Call<LoginResponse> callSaveHistory(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * Read-only fetch: the token is the only input.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/MedicalHistory")
    Call<GetMedHistoryResponse> callGetHistory(@Query("token") String token);

    /**
     * The start and end of a video call are saved by two separate endpoints, each taking its
     * values in a string map body.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Appointment/SaveVideoCallStartTime")
    Call<MedHistoryResponse> callSaveVideoStartTime(@Query("token") String token, @Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Appointment/SaveVideoCallTime")
    Call<MedHistoryResponse> callSaveVideoEndTime(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * The rating is sent the same way, as a string map body next to the token.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Appointment/SaveVideoCallRating")
    Call<MedHistoryResponse> callVideoFeedbackSend(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * The list body becomes a JSON array with one object per map, so several insurance entries go
     * in one request; an empty list sends an empty array.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddInsuranceDetails")
    Call<MedHistoryResponse> callAddInsurance(@Query("token") String token, @Body ArrayList<HashMap<String,String>> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddCorporateMembership")
    Call<SendMessagesResponse> callAddCorporateMembership(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * The subscription choice is sent as a string map body.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Subscription/Add")
    Call<MedHistoryResponse> callAddSubscription(@Query("token") String token, @Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/AddFamilyMember")
    Call<MedHistoryResponse> callAddMember(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * Posts to the same path as callAddMember; only the type the reply is parsed into differs.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/AddFamilyMember")
    Call<UpdateMemberResponse> callUpdateMember(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * Deletion is a GET, with the member id passed as a query value.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/DeleteFamilyMember")
    Call<MedHistoryResponse> callPatientDelete(@Query("token") String token, @Query("id") String id);

    /**
     * Sends no token query; whatever identifies the user travels in the map body.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/FBLogin")
    Call<LoginResponse> callFBLoginWS(@Body HashMap<String,String> hashMap);

    /**
     * Logout likewise takes no token query, so anything naming the session must be in the body
     * map.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/DeleteUserToken")
    Call<SendMessagesResponse> callLogout(@Body HashMap<String,String> hashMap);

    /**
     * Slot search criteria go in the body, and the reply is parsed as DateSlotResponse.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Appointment/GetAvailableSlots")
    Call<DateSlotResponse> callGetAvailableSlotsWS(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * Several allergies are posted at once as a JSON array of objects.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddAllergies")
    Call<AllergyResponse> callAddAllergyWS(@Query("token") String token, @Body ArrayList<HashMap<String,String>> hashMap);

    /**
     * UserRole is a query value and the credentials go in the body. Retrofit leaves out a query
     * parameter whose value is null, so a null role sends no UserRole at all.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/Login")
    Call<LoginResponse> callLoginWS(@Query("UserRole") String userRole,@Body HashMap<String,String> hashMap);


    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/UpdateProfile")
    Call<UpdateProResponse> callUpdateProfile(@Query("token") String token, @Body HashMap<String,String> stringStringHashMap);


    /**
     * Registration uses the same UserRole query plus body layout as login.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/Register")
    Call<SignUpResponse> callRegistrationWS(@Query("UserRole") String userRole,@Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/AddLog")
    Call<SendMessagesResponse> callLogWS(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * The change request goes in the body, and the token identifies the account.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/ChangePassword")
    Call<MedHistoryResponse> callChangePass(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * The argument named type is sent as the email query value.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/ForgotPassword")
    Call<MedHistoryResponse> callForgotPass(@Query("email") String type);

    /**
     * Pharmacies are posted as a JSON array, one object per map.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddPharmacies")
    Call<PharmaciesResponse> callAddPharmacy(@Query("token") String token, @Body ArrayList<HashMap<String,String>> hashMap);

    /**
     * The same path serves adding and updating; the map contents decide which happens on the
     * server side.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddMedications")
    Call<MedHistoryResponse> callAddOrUpdateMedication(@Query("token") String token, @Body ArrayList<HashMap<String,String>> hashMap);

    /**
     * Batched readings are posted as a JSON array of string maps.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Patient/AddHealthKit")
    Call<SendMessagesResponse> callPushHealthKitData(@Query("token") String token, @Body ArrayList<HashMap<String,String>> hashMap);

    /**
     * No token query; the lookup values travel only in the body.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/GetGpSurgery")
    Call<SurgeryResponse> callSurgeryWS(@Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Appointment/Add")
    Call<MedHistoryResponse> calBookAppointment(@Query("token") String token,@Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/Allergies")
    Call<AllergyResponse> callAllergyListWS(@Query("token") String token);

    /**
     * languageid is a primitive int, so it is always sent, 0 included.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetAllergyList")
    Call<AllergyResponse> callGlobalAllergyListWS(@Query("token") String token, @Query("languageid") int languageid);

    /**
     * The argument named type is sent as the id query value, as in the other delete calls below.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/DeleteAllergies")
    Call<AllergyResponse> callDeleteAllergy(@Query("token") String token, @Query("id") String type);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/Medications")
    Call<MedicationResponse> callMedicationWS(@Query("token") String token);

    /**
     * Same pattern: the type argument fills id, and the reply reuses MedicationResponse.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/DeleteMedications")
    Call<MedicationResponse> callDeleteMedicationWS(@Query("token") String token, @Query("id") String type);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/Pharmacies")
    Call<PharmaciesResponse> callPharmaciesListWS(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/DeletePharmacies")
    Call<LoginResponse> callDeletePharmaciesWS(@Query("token") String token, @Query("id") String type);

    /**
     * Deletes an appointment by id through a GET, with the type argument as the id.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Appointment/Delete")
    Call<MedHistoryResponse> callDeleteAppointmentWS(@Query("token") String token,@Query("id") String type);

    /**
     * timeZone is marked encoded, so Retrofit inserts it without percent-encoding; characters such
     * as spaces or plus signs must already be escaped by the caller.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Appointment/GetList")
    Call<AppointmentResponse> callAppointmentListWS(@Query("token") String token, @Query(value = "timeZone", encoded = true) String timeZone, @Query("languageid") int languageId);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Appointment/GetType")
    Call<AppointmentTypeResponse> callAppointmentTypeWS(@Query("token") String token, @Query("languageid") int languageId);

    /**
     * Argument names differ from the query keys: hid fills HospitalId, deviceId fills ScheduleOn
     * and lang fills SpecialityId.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Appointment/GetGpList")
    Call<GPResponse> callGetGpListWS(@Query("token") String token,@Query("HospitalId") String hid,@Query("ScheduleOn") String deviceId,@Query("SpecialityId") String lang);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetProfile")
    Call<GetProfileResponse> callGetProfileWS(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Subscription/GetType")
    Call<SubscriptionResponse> callGetSubscription(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Subscription/Get")
    Call<SubscriptionResponse> callGetBillingHistory(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Blogs/GetList")
    Call<BlogResponse> callGetBlogs(@Query("token") String token);

    /**
     * History is fetched with the token alone.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("ChatBot/History")
    Call<ChatbotHitoryResponse> callChatBotHistory(@Query("token") String token);

    /**
     * A single multipart part carries the PDF, unlike the array uploads elsewhere.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("ChatBot/UploadPDF")
    @Multipart
    Call<SendMessagesResponse> callPdfUpload(@Query("token") String token, @Part MultipartBody.Part pdf);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/SendEmail")
    Call<SendMessagesResponse> callEmailUpload(@Query("token") String token, @Body HashMap<String,String> hashMap);

    /**
     * Report type, comments and date go as query values, which Retrofit percent-encodes, so free
     * text with spaces reaches the server escaped; the files go as multipart parts.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("LabReport/AddLaboratoryTest")
    @Multipart
    Call<SendMessagesResponse> callAddLabReport(@Query("token") String token, @Query("LabReportType") String LabReportType, @Query("LabReportComments") String LabReportComments, @Query("CreatedDate") String date, @Part MultipartBody.Part[] pdf);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("CarePlan/SaveCarePlanSymptoms")
    Call<SendMessagesResponse> callSaveCarePlanSymptoms(@Query("token") String token, @Body HashMap<String,String> hashMap);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("CarePlan/Get")
    Call<CarePlanResponse> callGetCarePlan(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("LabReport/GetReportType")
    Call<MedicalReportsTypeResponse> callGetReportTypes(@Query("token") String token);

    /**
     * Identifies the patient by UserId instead of a token; type fills SymptomDate and type1 fills
     * AMPM.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("CarePlan/GetCarePlanSymptoms")
    Call<CarePlanSymptomResponse> callGetCarePlanSymptoms(@Query("UserId") String id,@Query("SymptomDate") String type,@Query("AMPM") String type1);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("LabReport/GetPatientLaboratoryTest")
    Call<MedicalReportsResponse> callGetLabReports(@Query("token") String token);

    /**
     * The report id is sent under the key reportId next to the token.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("LabReport/GetPatientLaboratoryTestByID")
    Call<MedicalReportsImageResponse> callGetLabReportsById(@Query("token") String token,@Query("reportId") String reportId);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Blogs/GetUserSpecific")
    Call<BlogResponse> callGetSpecificBlogs(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Blogs/GetChoiceList")
    Call<MyChoiceResponse> callGetChoiceList(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Blogs/GetUserChoiceList")
    Call<MyChoiceSelectedResponse> callGetUserChoiceList(@Query("token") String token);

    /**
     * A raw RequestBody is sent as given, without Gson, so the caller picks both the content and
     * its media type.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Blogs/AddChoiceList")
    Call<SendMessagesResponse> callUpdateMyChoiceList(@Query("token") String token,  @Body RequestBody body );

    /**
     * The search term goes in a body map even though this is a lookup.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Account/SearchMedications")
    Call<MedicationNameResponse> callMedicationName(@Query("token") String token,  @Body HashMap<String,String> hashMap );

    /**
     * The picture's file name and folder name are two separate query values.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetProfilePic")
    Call<ProfilePicResponse> callGetProfileBase(@Query("token") String token, @Query("profilepicname") String name,@Query("picfoldername") String picname
    );

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/PrescribedPrescription")
    Call<PrescribedMedicationsResponse> callGetPrescribedMedications(@Query("token") String token);

    /**
     * miaid is passed straight through as a query value.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetMIAPDF")
    Call<HospitalResponse> getMiaPdf(@Query("token") String token, @Query("miaid") String miaid);

    /**
     * No token; the date and speciality alone filter the list.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetHospitalList")
    Call<HospitalResponse> callHospitalList(@Query("ScheduleOn") String date,@Query("SpecialityId") String specialityId);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/ReferralTo")
    Call<ReferralToResponse> callGetReferralTo(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/ReferralType")
    Call<ReferralTypeResponse> callGetReferralType(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET(" Appointment/GetSpecialtiesList")
    Call<SpecialtiesResponse> callGetSpecialtiesList(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/GetInsurance")
    Call<CorporateInsuranceResponse> callLoadCorporates(@Query("token") String token);

    /**
     * Sends only the fixed header, with no token or other parameter.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetInsuranceCompaniesList")
    Call<InsuranceCompaiesResponse> callGetInsuranceCompaniesList();

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/InsuranceDetails")
    Call<InsuranceResponse> callGetInsurance(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/CorporateMembership")
    Call<CorporateMembershipResponse> callGetCorporateMembership(@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/GetCorporates")
    Call<CorporatesGetResonse> callGetCorporates(@Query("token") String token);

    /**
     * The list language comes from the int languageid, which is always sent.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/GetRelationshipList")
    Call<RelationResponse> callRelationWS(@Query("token") String token, @Query("languageid") int languageid);

    /**
     * The int id replaces {id} in the path, so id 42 requests Account/SwitchUser/42; the token
     * stays a query value.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Account/SwitchUser/{id}")
    Call<LoginResponse> callSwitchUser(@Path("id") int id,@Query("token") String token);

    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("Patient/GetPatientList")
    Call<PatientListResponse> callGetPatientListWS(@Query("token") String token);

    /**
     * Here timeZone is not marked encoded, so Retrofit escapes it itself, unlike
     * callAppointmentListWS.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("UserMessages/GetUserMessages")
    Call<ConversationResponse> callConversations(@Query("token") String token, @Query("patientId") int patientId, @Query("UserType") String userType, @Query("timeZone") String timeZone);

    /**
     * No token; the thread is picked by id and the reader by UserId, with UserType and timeZone
     * shaping the reply.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @GET("UserMessages/GetUserMessageDetail")
    Call<MessagesResponse> callMessageDetails(@Query("id") int id, @Query("UserType") String userType, @Query("timeZone") String timeZone, @Query("UserId") int userId);

    /**
     * UserType rides in the query while the message fields go in the body map.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("UserMessages/SendUserMessages")
    Call<SendMessagesResponse> callSendMessage(@Query("token") String token, @Query("UserType") String userType,  @Body HashMap<String,String> hashMap );

    /**
     * Every value, amount included, goes in the query string as text; there is no body.
     */
    @Headers("X-ApiKey: YOUR_API_KEY")
    @POST("Subscription/ChargePayment")
    Call<PostResponse> callChargePayment(@Query("token") String token, @Query("AppointmentID") String appointmentId, @Query("PaymentToken") String paymentT,@Query("Amount") String amount);

    /**
     * No API-key header here: the key is part of the path's own query string, and Retrofit appends
     * type, location and radius after it. The argument named points fills type.
     */
    @GET("api/place/nearbysearch/json?key=YOUR_GOOGLE_MAPS_API_KEY")
    Call<PharmacyPin> getNearbyPlaces(
        @Query("type") String points,
        @Query("location") String location,
        @Query("radius") int radius
    );

    /**
     * Retrofit appends address and key to this path's query; points fills address and location
     * fills key. The reply is read into the same PharmacyPin type as the nearby search.
     */
    @GET("api/geocode/json?")
    Call<PharmacyPin> getNearbySearchPlaces(
        @Query("address") String points,
        @Query("key") String location
    );

}
