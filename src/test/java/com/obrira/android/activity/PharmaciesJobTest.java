package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.obrira.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PharmaciesJobTest {

    @Test
    public void savedPharmacyIsListedShownOnTheMapAndDeleted() throws Exception {
        String token = signIn("Reem");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HashMap<String, String> pharmacy = new HashMap<>();
        pharmacy.put("Name", "Marina Pharmacy");
        pharmacy.put("Latitude", "25.08");
        pharmacy.put("Longitude", "55.14");
        pharmacy.put("PharmacyAddress", "2 Marina Walk, Dubai");
        ArrayList<HashMap<String, String>> body = new ArrayList<>();
        body.add(pharmacy);
        api().callAddPharmacy(token, body).execute();

        PharmaciesActivity screen = Robolectric.buildActivity(PharmaciesActivity.class).setup().get();
        RecyclerView list = rows(screen.findViewById(R.id.recyclerView), 1);
        assertEquals("Marina Pharmacy", text(list, 0, R.id.txt_type));
        assertEquals("2 Marina Walk, Dubai", text(list, 0, R.id.txtDateTime));

        list.getChildAt(0).findViewById(R.id.imgEditAllergy).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals("Marina Pharmacy", map.getStringExtra("pName"));
        PharmaciesMapActivity pin = Robolectric.buildActivity(PharmaciesMapActivity.class, map).setup().get();
        assertEquals(View.GONE, pin.findViewById(R.id.rlSearch).getVisibility());

        list.getChildAt(0).findViewById(R.id.imgDeleteAllergy).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        awaitMessage();
        waitFor(() -> screen.findViewById(R.id.vw_2).getVisibility() == View.VISIBLE);
        assertTrue(api().callPharmaciesListWS(token).execute().body().getPharmaciesData().isEmpty());
    }
}
