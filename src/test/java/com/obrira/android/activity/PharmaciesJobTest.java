/*
 * Follows the pharmacy records end to end, using a simulated location and the Maps fragment.
 * Location permission and a GPS fix are set first, and the home screen stores the latitude. The
 * records gate is then passed, and the empty pharmacy list opens the map finder. The finder marks
 * the nearby pharmacies first, then the results of a text search. Tapping a marker fills the
 * address panel, and saving hides it. Back on the resumed list, the saved pharmacy is the one row;
 * it opens a pinned map without search, and deleting it after confirmation empties the server
 * list.
 */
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
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.PreferenceHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PharmaciesJobTest {

    /** The map that the screen's map fragment shows. */
    private static GoogleMap map(PharmaciesMapActivity screen) {
        // The array lets the callback store the map from inside the lambda. Since map[0] is
        // returned straight after getMapAsync, a map comes back only if the callback ran before
        // that call returned; otherwise the result is null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        // Titles keep the map's marker order, so the equality checks below also check order.
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    @Test
    public void pharmacyFoundOnTheMapIsSavedListedShownAndDeleted() throws Exception {
        String token = signIn("Reem");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before any screen starts, so the screens may read the
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone is in Abu Dhabi.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.4539);
        here.setLongitude(54.3773);
        here.setTime(System.currentTimeMillis());
        // Robolectric's location manager shadow hands this fix out as the GPS location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        // Records -> Pharmacies (none yet) -> Find pharmacy.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen has stored the simulated latitude as a string in preferences by the time
        // setup returns.
        assertEquals("24.4539", new PreferenceHelper(app).getLatitude());
        // Passes the records password dialog with the same password that opened the gate in the
        // gate test.
        com.obrira.android.ClinicScreens.openRecords(home, "secret12");
        // The pharmacies card exists only once the records fragment is in place.
        waitFor(() -> home.findViewById(R.id.cardPharmacies) != null);
        home.findViewById(R.id.cardPharmacies).performClick();
        ActivityController<PharmaciesActivity> pharmacies =
            Robolectric.buildActivity(PharmaciesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        PharmaciesActivity screen = pharmacies.get();
        waitFor(() -> screen.findViewById(R.id.vw_2).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.txtFindPharmacies).performClick();
        PharmaciesMapActivity finder =
            Robolectric.buildActivity(PharmaciesMapActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Pausing the list while the finder is in front lets the later resume act as a real return
        // to the screen.
        pharmacies.pause();

        // The pharmacies near the phone, then those that a search finds.
        GoogleMap map = map(finder);
        // Two markers, in this order, must appear for the pharmacies near the simulated position.
        waitFor(() -> titles(map).equals(Arrays.asList("Corniche Pharmacy", "Khalidiya Pharmacy")));
        ((EditText) finder.findViewById(R.id.edtSearchView)).setText("Al Ain");
        finder.findViewById(R.id.imgSearch).performClick();
        // The search result replaces the nearby markers instead of adding to them.
        waitFor(() -> titles(map).equals(Arrays.asList("Oasis Pharmacy")));

        map.tap(map.getMarkers().get(0));
        // The marker's address is shown in the panel's txtDateTime view.
        assertEquals("80 Palm Street, Al Ain", ((TextView) finder.findViewById(R.id.txtDateTime)).getText().toString());
        finder.findViewById(R.id.txtAddPharmacy).performClick();
        assertEquals("Pharmacy added", awaitMessage());
        // Once the pharmacy is saved, the add panel is hidden.
        assertEquals(View.GONE, finder.findViewById(R.id.ll_add_location).getVisibility());

        // Back on the list, the saved pharmacy opens on the map as its one marker.
        finder.finish();
        // The resume must reload the list so that the newly saved pharmacy appears.
        pharmacies.resume();
        RecyclerView list = rows(screen.findViewById(R.id.recyclerView), 1);
        assertEquals("Oasis Pharmacy", text(list, 0, R.id.txt_type));
        assertEquals("80 Palm Street, Al Ain", text(list, 0, R.id.txtDateTime));
        // The row's imgEditAllergy icon opens the map pinned to this pharmacy.
        list.getChildAt(0).findViewById(R.id.imgEditAllergy).performClick();
        Intent pinned = shadowOf(screen).getNextStartedActivity();
        PharmaciesMapActivity pin = Robolectric.buildActivity(PharmaciesMapActivity.class, pinned).setup().get();
        // Pinned mode hides the search bar.
        assertEquals(View.GONE, pin.findViewById(R.id.rlSearch).getVisibility());
        assertEquals(Arrays.asList("Oasis Pharmacy"), titles(map(pin)));
        // The camera must be centred on the saved pharmacy's latitude, to within 1e-9.
        assertEquals(24.22, map(pin).getCameraPosition().target.latitude, 1e-9);

        list.getChildAt(0).findViewById(R.id.imgDeleteAllergy).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        // Deletion shows a message whose text is not checked; the call only waits for it.
        awaitMessage();
        waitFor(() -> screen.findViewById(R.id.vw_2).getVisibility() == View.VISIBLE);
        assertTrue(api().callPharmaciesListWS(token).execute().body().getPharmaciesData().isEmpty());
    }
}
