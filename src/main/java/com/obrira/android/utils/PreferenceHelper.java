/*
 * Wraps one private SharedPreferences file, opened in the constructor, behind typed getter and
 * setter pairs for login flags, tokens, the user's and a member's profile details, health reminder
 * settings, location and counters. Each getter supplies a fixed default when its key is absent:
 * usually an empty string, -1 for most ids, false for most flags. Many keys are string resources
 * looked up through the stored Context, so renaming such a resource strands values saved under the
 * old key. Some setters use commit, which writes synchronously, and the rest use apply, which
 * updates memory at once and writes to disk later. clearPreference wipes the whole file.
 */
package com.obrira.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrira.android.R;
import com.obrira.android.model.PatientModel;

import java.lang.reflect.Type;
import java.util.List;

public class PreferenceHelper {

    /**
     * Used by every resource-keyed accessor to turn an R.string id into its key text at call time.
     */
    private Context context;

    /**
     * Handle on the file named by MY_PREFS_NAME; every accessor reads or writes through it.
     */
    private SharedPreferences prefs;

    private final String PREFS_INTRO = "isIntro";
    private final String PREFS_LOGIN = "isLogin";
    private final String PREFS_FBLOGIN = "isFBLogin";
    private final String PREFS_ISMAINUSER = "isMainUser";
    private final String TOKEN = "token";
    private final String ISVERIFIED = "isVerified";
    private final String IsAllowMIA = "isAllowMIA";
    private final String USERID = "userId";
    private final String MAINUSERID = "mainUserId";
    /**
     * Read only in the constructor, so changing this field afterwards does not reopen prefs under
     * another name.
     */
    private  String MY_PREFS_NAME = "nextGenPreference";
    /**
     * Key under which setPatientList stores the patient list as a Gson JSON array string.
     */
    private  String PREFS_REGISTRATION_DATA = "patientList";
    private SharedPreferences.Editor loginPrefsEditor;
    private String LATITUDE ="latitude";
    private String LONGITUDE ="longitude";
    /**
     * Key for the hospital id, which is stored and returned as a string, not an int.
     */
    private String HospitalID = "hospitalId";
    private String FCM_TOKEN = "fcmtoken";

    /**
     * Each reminder getter returns an empty string until a value is saved; the matching setters
     * use commit, which writes to disk before returning and so blocks the calling thread for the
     * write.
     */
    public String getGlucoseReminder() {

        return prefs.getString("glucose_reminder","");
    }
    public void setGlucoseReminder(String value) {

        prefs.edit().putString("glucose_reminder", value).commit();
    }

    public String getGlucoseReminderTime() {

        return prefs.getString("glucose_reminder_time","");
    }
    public void setGlucoseReminderTime(String value) {

        prefs.edit().putString("glucose_reminder_time", value).commit();
    }

    public String getBloodPressureReminder() {

        return prefs.getString("blood_pressure_reminder","");
    }
    public void setBloodPressureReminder(String value) {

        prefs.edit().putString("blood_pressure_reminder", value).commit();
    }
    public String getBloodPressureReminderTime() {

        return prefs.getString("blood_pressure_reminder_time","");
    }
    public void setBloodPressureReminderTime(String value) {

        prefs.edit().putString("blood_pressure_reminder_time", value).commit();
    }
    public String getTempReminder() {

        return prefs.getString("temperature_reminder","");
    }
    public void setTempReminder(String value) {

        prefs.edit().putString("temperature_reminder", value).commit();
    }
    public String getTempReminderTime() {

        return prefs.getString("temperature_reminder_time","");
    }
    public void setTempReminderTime(String value) {

        prefs.edit().putString("temperature_reminder_time", value).commit();
    }
    /**
     * These keys are stored as hear_rate_reminder and hear_rate_reminder_time, so any code reading
     * them directly must use that exact spelling or it will see only the default.
     */
    public String getHeartRateReminder() {

        return prefs.getString("hear_rate_reminder","");
    }
    public void setHeartRateReminder(String value) {

        prefs.edit().putString("hear_rate_reminder", value).commit();
    }
    public String getHeartRateReminderTime() {

        return prefs.getString("hear_rate_reminder_time","");
    }
    public void setHeartRateReminderTime(String value) {

        prefs.edit().putString("hear_rate_reminder_time", value).commit();
    }

    /**
     * Coordinates are kept as text with an empty default, so a caller needing a number must parse
     * the string and handle the empty case.
     */
    public String getLatitude() {
        return prefs.getString(LATITUDE, "");

    }
    public void setLatitude(String latitude) {
        prefs.edit().putString(LATITUDE, latitude).commit();
    }

    /**
     * Takes a boxed Boolean; passing null unboxes into putBoolean and throws NullPointerException
     * before anything is written.
     */
    public Boolean getIfGoogleFitSetup() {
        return prefs.getBoolean("google_fit_data", false);

    }
    public void setIfGoogleFitSetup(Boolean bool) {
        prefs.edit().putBoolean("google_fit_data",bool).commit();
    }

    public String getHospitalId() {
        return prefs.getString(HospitalID, "");
    }
    public void setHospitalId(String hospitalId) {
        prefs.edit().putString(HospitalID, hospitalId).commit();
    }
    public String getLongitude() {
        return prefs.getString(LONGITUDE, "");
    }
    public void setLongitude(String longitude) {
        prefs.edit().putString(LONGITUDE, longitude).commit();
    }

    /**
     * The FCM token and the login token sit under separate keys; setToken writes TOKEN and
     * setFCMToken writes FCM_TOKEN.
     */
    public String getFCM_TOKEN() {

        return prefs.getString(FCM_TOKEN, "");
    }
    public void setToken(String token) {

        prefs.edit().putString(TOKEN, token).commit();
    }
    public void setFCMToken(String fcmToken) {

        prefs.edit().putString(FCM_TOKEN, fcmToken).commit();
    }

    /**
     * Unlike most getters here, this returns null rather than an empty string when no token has
     * been saved, so callers have to check for null.
     */
    public String getToken() {

        String TokenString= prefs.getString(TOKEN, null);
        return TokenString;

    }

    /**
     * Uses apply: a getId on this same file sees the new value at once, while the disk write
     * finishes in the background.
     */
    public void setId(int id) {

        prefs.edit().putInt(USERID, id).apply();
    }

    /**
     * Returns -1 when no main user id has been stored; setMainId and this getter share the
     * MAINUSERID key.
     */
    public int getMainId() {

        return prefs.getInt(MAINUSERID, -1);
    }

    public void setMainId(int id) {
        prefs.edit().putInt(MAINUSERID, id).apply();
    }

    public int getId() {

        return prefs.getInt(USERID, -1);
    }

    /**
     * The key is the text of a string resource, fetched through context on each call; getFirstName
     * must resolve the same resource to find the value.
     */
    public void setFirstName(String firstName) {
        prefs.edit().putString(context.getString(R.string.pref_firstName), firstName).apply();
    }

    public String getFirstName() {

        return prefs.getString(context.getString(R.string.pref_firstName), "");
    }

    public void setPassword(String password) {
        prefs.edit().putString(context.getString(R.string.pref_password), password).apply();
    }

    public String getPassword() {
        return prefs.getString(context.getString(R.string.pref_password), "");
    }


    public void setLastName(String lastname) {
        prefs.edit().putString(context.getString(R.string.pref_lastName), lastname).apply();
    }

    /**
     * Both this counter and the call counter read back as 0 when nothing has been stored.
     */
    public void setNotificationCount(int notificationCount) {
        prefs.edit().putInt("notif_count", notificationCount).apply();
    }


    public int getNotificationCount() {
        return prefs.getInt("notif_count", 0);
    }
    public void setTouchId(boolean enable) {
        prefs.edit().putBoolean("touch_id_enabled",enable).apply();
    }
    public Boolean getTouchId() {
        return prefs.getBoolean("touch_id_enabled", false);
    }

    public String getLastName() {

        return prefs.getString(context.getString(R.string.pref_lastName), "");
    }

    public void setIsAllowMIA(boolean isAllow) {
        prefs.edit().putBoolean(IsAllowMIA, isAllow).commit();

    }

    public boolean getIsAllowMIA() {
        return prefs.getBoolean(IsAllowMIA, false);
    }

    public void setMainFirstName(String firstName) {
        prefs.edit().putString(context.getString(R.string.pref_mainfirstName), firstName).apply();
    }

    public String getMainFirstName() {

        return prefs.getString(context.getString(R.string.pref_mainfirstName), "");
    }

    /**
     * The boxed Integer is unboxed for putInt, so a null argument throws NullPointerException and
     * leaves the stored count unchanged.
     */
    public void setCallCount(Integer callCount) {
        prefs.edit().putInt("call_count", callCount).apply();
    }


    public Integer getCallCount() {
        return prefs.getInt("call_count", 0);
    }


    public void setMainLastName(String lastname) {
        prefs.edit().putString(context.getString(R.string.pref_mainlastName), lastname).apply();
    }

    public String getMainLastName() {

        return prefs.getString(context.getString(R.string.pref_mainlastName), "");
    }
    public void setEmail(String email) {
        prefs.edit().putString(context.getString(R.string.pref_email), email).apply();
    }

    public String getEmail() {
        return prefs.getString(context.getString(R.string.pref_email), "");
    }

    public void setMobileNumber(String mobileNumber) {
        prefs.edit().putString(context.getString(R.string.pref_mobileNumber), mobileNumber).apply();
    }

    public String getMobileNumber() {
        return prefs.getString(context.getString(R.string.pref_mobileNumber), "");
    }

    public void setProfileUrl(String profileUrl) {
        prefs.edit().putString(context.getString(R.string.pref_profileUrl), profileUrl).apply();
    }

    public String getProfileUrl() {
        return prefs.getString(context.getString(R.string.pref_profileUrl), "");
    }

    /**
     * Holds the whole encoded profile image as one string under a literal key, so its size adds
     * directly to the preferences file.
     */
    public void setProfileBase64(String base64) {
        prefs.edit().putString("profile_base", base64).apply();
    }

    public String getProfileBase64() {
        return prefs.getString("profile_base", "");
    }

    public void setEmiratesId(String emiratesId) {
        prefs.edit().putString("emirates_id", emiratesId).apply();
    }

    public String getEmiratesId() {
        return prefs.getString("emirates_id", "");
    }

    public void setInsuranceId(String insuranceId) {
        prefs.edit().putString("insurance_id", insuranceId).apply();
    }

    public String getInsuranceId() {
        return prefs.getString("insurance_id", "");
    }

    public void setInsuranceNumber(String insuranceNumber) {
        prefs.edit().putString("insurance_number", insuranceNumber).apply();
    }

    public String getInsuranceNumber() {
        return prefs.getString("insurance_number", "");
    }

    /**
     * The boxed Long is unboxed for putLong, so null throws NullPointerException.
     */
    public void setLastSyncTimeGoogleFit(Long startTime) {
        prefs.edit().putLong("fit_sync_time", startTime).apply();
    }


    /**
     * Falls back to the fixed long shown, not 0, when no sync time has been stored, so a first
     * read never yields zero.
     */
    public Long getLastSyncTimeGoogleFit() {
        return prefs.getLong("fit_sync_time", 1559083146792L);
    }
    public void setGMC(String gmc) {
        prefs.edit().putString(context.getString(R.string.pref_gmc), gmc).apply();
    }

    public String getGMC() {
        return prefs.getString(context.getString(R.string.pref_gmc), "");

    }

    public void setDob(String dob) {
        prefs.edit().putString(context.getString(R.string.pref_dob), dob).apply();
    }

    public String getDob() {
        return prefs.getString(context.getString(R.string.pref_dob), "");
    }

    public void setGender(String gender) {
        prefs.edit().putString(context.getString(R.string.pref_gender), gender).apply();
    }

    public String getGender() {
        return prefs.getString(context.getString(R.string.pref_gender), "");

    }

    public void setAddress(String address) {
        prefs.edit().putString(context.getString(R.string.pref_address), address).apply();
    }

    public String getAddress() {
        return prefs.getString(context.getString(R.string.pref_address), "");
    }

    public void setRecentPhoto(String recentPhoto) {
        prefs.edit().putString(context.getString(R.string.pref_recentphoto), recentPhoto).apply();
    }

    public String getRecentPhoto() {
        return prefs.getString(context.getString(R.string.pref_recentphoto), "");
    }

    public void setPassport(String passport) {
        prefs.edit().putString(context.getString(R.string.pref_passport), passport).apply();
    }

    public String getPassport() {
        return prefs.getString(context.getString(R.string.pref_passport), "");

    }

    public void setGpSurgery(String gpSurgery) {
        prefs.edit().putString(context.getString(R.string.pref_gpSurgery), gpSurgery).apply();
    }

    public String getGpSurgery() {
        return prefs.getString(context.getString(R.string.pref_gpSurgery), "");

    }

    public void setGpSurgeryAddress(String gpSurgeryAddress) {
        prefs.edit().putString(context.getString(R.string.pref_gpSurgeryAddress), gpSurgeryAddress).apply();
    }

    public String getGpSurgeryAddress() {
        return prefs.getString(context.getString(R.string.pref_gpSurgeryAddress), "");
    }

    /**
     * Stored as a primitive int under a resource key; the getter reads it back boxed and yields -1
     * when unset.
     */
    public void setSurgeryId(int surgeryId) {
        prefs.edit().putInt(context.getString(R.string.pref_gpSurgeryid), surgeryId).apply();
    }

    public Integer getSurgeryId() {
        return prefs.getInt(context.getString(R.string.pref_gpSurgeryid), -1);
    }


    /**
     * Field initializers have already set every key string, MY_PREFS_NAME included, before this
     * body opens the file in MODE_PRIVATE, so other apps cannot read it.
     */
    public PreferenceHelper(Context context) {

        this.context = context;
        this.prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
    }


    public void setLogin(boolean isLogin) {

        prefs.edit().putBoolean(PREFS_LOGIN, isLogin).apply();
    }

    public boolean isLogin() {

        return prefs.getBoolean(PREFS_LOGIN, false);
    }

    /**
     * Writes only the verified flag, whatever the parameter is called; getIsVerified reads false
     * until this is first called.
     */
    public void setIsVerified(boolean isLogin) {
        prefs.edit().putBoolean(ISVERIFIED, isLogin).apply();
    }

    public boolean getIsVerified() {

        return prefs.getBoolean(ISVERIFIED, false);
    }

    /**
     * Separate flag from PREFS_LOGIN; setting one leaves the other unchanged.
     */
    public void setIsFBLogin(boolean isLogin) {

        prefs.edit().putBoolean(PREFS_FBLOGIN, isLogin).apply();
    }

    public boolean isFBLogin() {

        return prefs.getBoolean(PREFS_FBLOGIN, false);
    }
    /**
     * When nothing has been saved, json is null and Gson returns null, so callers receive null
     * rather than an empty list. The anonymous TypeToken subclass keeps the generic
     * List<PatientModel> type so each element is rebuilt as a PatientModel.
     */
    public List<PatientModel> getPatientList() {
        String json = prefs.getString(PREFS_REGISTRATION_DATA, null);
        Type type = new TypeToken<List<PatientModel>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * A null list is ignored and leaves any stored list in place; an empty list is saved as "[]"
     * and reads back as an empty list.
     */
    public void setPatientList(List<PatientModel> patientModelList) {
        if (patientModelList != null) {
            String json = new Gson().toJson(patientModelList);
            prefs.edit().putString(PREFS_REGISTRATION_DATA, json).apply();
        }
    }
    public void setIsMainUser(boolean isMainUser) {

        prefs.edit().putBoolean(PREFS_ISMAINUSER, isMainUser).apply();
    }

    /**
     * Defaults to true, so before setIsMainUser is ever called the current user counts as the main
     * user.
     */
    public boolean getIsMainUser() {

        return prefs.getBoolean(PREFS_ISMAINUSER, true);
    }
    /**
     * Uses a literal key while the other member fields use resource-string keys; all of them are
     * removed by clearPreference.
     */
    public void setMemFname(String firstName) {

        prefs.edit().putString("member_first_name", firstName).apply();
    }
    public String getMemFname() {
        return prefs.getString("member_first_name", "");
    }
    public void setMemLname(String lastname) {
        prefs.edit().putString(context.getString(R.string.pref_Mem_Lname), lastname).apply();
    }

    public String getMemLname() {
        return prefs.getString(context.getString(R.string.pref_Mem_Lname), "");
    }

    public void setMemGen(String pref_gender) {
        prefs.edit().putString(context.getString(R.string.pref_Mem_Gen), pref_gender).apply();
    }

    public String getMemGen() {
        return prefs.getString(context.getString(R.string.pref_Mem_Gen), "");

    }
    public void setMemDob(String dob) {
        prefs.edit().putString(context.getString(R.string.pref_Mem_Dob), dob).apply();
    }

    public String getMemDob() {
        return prefs.getString(context.getString(R.string.pref_Mem_Dob), "");
    }

    public void setCity(String city) {
        prefs.edit().putString(context.getString(R.string.pref_city), city).apply();
    }

    public String getCity() {
        return prefs.getString(context.getString(R.string.pref_city), "");

    }

    public void setCountry(String country) {
        prefs.edit().putString(context.getString(R.string.pref_country), country).apply();
    }

    public String getCountry() {
        return prefs.getString(context.getString(R.string.pref_country), "");
    }

    public void setCountryCode(String code) {
        prefs.edit().putString(context.getString(R.string.pref_countryCode), code).apply();
    }

    /**
     * Falls back to "+44" rather than an empty string when no country code is stored.
     */
    public String getCountryCode() {
        return prefs.getString(context.getString(R.string.pref_countryCode), "+44");
    }

    public void setPostCode(String postCode) {
        prefs.edit().putString(context.getString(R.string.pref_postcode), postCode).apply();
    }

    public String getPostCode() {
        return prefs.getString(context.getString(R.string.pref_postcode), "");

    }

    public void setChatbotLanguage(String language) {
        prefs.edit().putString(context.getString(R.string.chatbot_langauge), language).apply();
    }

    public String getChatbotLanguage() {
        return prefs.getString(context.getString(R.string.chatbot_langauge), "");

    }

    /**
     * Removes every key in this file at once, including login flags, tokens, patient list and
     * reminder settings; apply makes the empty state visible immediately and writes it to disk in
     * the background.
     */
    @SuppressLint("CommitPrefEdits")
    public void clearPreference() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }


}
