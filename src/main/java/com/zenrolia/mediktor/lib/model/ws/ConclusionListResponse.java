/*
 * Turns a conclusion-list web service reply into a ConclusionVL and a last-edited timestamp, and
 * keeps a sync date in shared preferences under the key "lastSyncMaxSpecialtyDate". getSinceDate
 * returns the parsed timestamp, or falls back to the stored preference when none was parsed;
 * setSinceDate writes through at once, and removeSinceDate resets the stored value to 0.
 */
package com.zenrolia.mediktor.lib.model.ws;

import android.content.SharedPreferences;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;

import org.json.JSONObject;

public class ConclusionListResponse extends GenericResponse {

    private ConclusionVL conclusions;
    private Long sinceDate = null;

    public ConclusionVL getConclusions() {
        return conclusions;
    }

    public void setConclusions(ConclusionVL conclusions) {
        this.conclusions = conclusions;
    }

    @Override
    public void loadDataFromService(String webServiceCode, Object data) throws Exception {

        super.loadDataFromService(webServiceCode, data);
        // Only a matching service code with a JSONObject payload is parsed; any other reply leaves
        // conclusions and sinceDate as they were.
        if (WebServiceType.WEBSERVICE_CONCLUSION_LIST.toString().equals(webServiceCode) && data instanceof JSONObject) {

            JSONObject dta = (JSONObject) data;

            conclusions = new ConclusionVL();
            conclusions.loadDataFromService(WebServiceType.WEBSERVICE_CONCLUSION_LIST.toString(), dta.isNull("conclusions") ? null : dta.getJSONArray("conclusions"));
            // A missing or null "lastEdited" leaves sinceDate null, so the next getSinceDate reads
            // the stored preference instead.
            sinceDate = !dta.isNull("lastEdited") ? dta.getLong("lastEdited") : null;
            conclusions.size();
        }
    }

    public Long getSinceDate() {

        if (sinceDate == null) {
            loadSinceDate();
        }

        return sinceDate;
    }

    protected void loadSinceDate() {

        // Yields 0 when the key has never been written.
        sinceDate = MediktorCoreApp.getInstance().getSharedPreferences().getLong("lastSyncMaxSpecialtyDate", 0);
    }

    public void setSinceDate(long sinceDate) {

        this.sinceDate = sinceDate;
        saveSinceDate();
    }

    protected void saveSinceDate() {

        SharedPreferences.Editor editor = MediktorCoreApp.getInstance().getSharedPreferences().edit();

        editor.putLong("lastSyncMaxSpecialtyDate", sinceDate);
        // commit writes synchronously, so the value is on disk when setSinceDate returns.
        editor.commit();
    }

    public static void removeSinceDate() {

        SharedPreferences.Editor editor = MediktorCoreApp.getInstance().getSharedPreferences().edit();

        editor.putLong("lastSyncMaxSpecialtyDate", 0);
        editor.commit();
    }

}
