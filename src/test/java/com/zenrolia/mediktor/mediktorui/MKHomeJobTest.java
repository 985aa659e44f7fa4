package com.zenrolia.mediktor.mediktorui;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.ClinicScreens;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;
import com.zenrolia.mediktor.mediktorui.activity.GlosaryActivity;
import com.zenrolia.mediktor.mediktorui.activity.MKHomeActivity;
import com.zenrolia.mediktor.mediktorui.activity.SpecActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SearchViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageReceiver;
import stubserver.mediktor.MediktorServer;

/**
 * The library's home (MKHomeActivity) as the README opens it, once App has made the symptom
 * checker, against the symptom-checker stand-in: each job from its side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MKHomeJobTest {

    private final List<Activity> opened = new ArrayList<>();

    /** Before App starts, so the library it makes finds its server. */
    @BeforeClass
    public static void standIn() throws IOException {
        MediktorServer.start();
    }

    /** The start's sync has brought the specialties, as it has by the time a user opens the menu. */
    @Before
    public void synced() {
        waitFor(() -> MediktorApp.getBO(SpecialtyBO.class).getAllSpecialtys().size() > 0);
    }

    @After
    public void forgetScreens() {
        for (Activity activity : opened) {
            RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) activity);
            if (activity instanceof FragmentActivity) {
                forget(((FragmentActivity) activity).getSupportFragmentManager());
            }
        }
    }

    /** The screens opened here stop hearing the bus, so later tests' messages don't reach them. */
    private static void forget(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            forget(fragment.getChildFragmentManager());
            if (fragment instanceof RFMessageReceiver) {
                RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) fragment);
            }
        }
    }

    private MKHomeActivity home() {
        MKHomeActivity home = Robolectric.buildActivity(MKHomeActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MKHomeActivity.class)).setup().get();
        opened.add(home);
        return home;
    }

    /** Opens the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A next(Activity from, Class<A> expected) {
        Activity next = ClinicScreens.openNext(from);
        opened.add(next);
        assertEquals(expected, next.getClass());
        return (A) next;
    }

    /** Picks the side menu's item and opens the screen it starts. */
    private <A extends Activity> A sideMenu(MKHomeActivity home, int item, Class<A> expected) {
        View menu = home.findViewById(R.id.nvView);
        assertTrue(((com.google.android.material.navigation.NavigationView) menu).getMenu().performIdentifierAction(item, 0));
        return next(home, expected);
    }

    private static String shown(Activity screen) {
        return ClinicScreens.describe(screen);
    }

    @Test
    public void theDictionaryListsTheConditionsFindsOneAndOpensItsDetail() {
        GlosaryActivity glossary = sideMenu(home(), R.id.nav_glossary_fragment, GlosaryActivity.class);
        RecyclerView list = glossary.findViewById(R.id.rvGenericRecyclerView);
        waitFor(() -> rows(list, 1).getAdapter().getItemCount() >= 12);
        assertTrue(shown(glossary), shown(glossary).contains("Influenza"));

        Toolbar bar = glossary.findViewById(R.id.tbDrawerMenuBar);
        waitFor(() -> bar.getMenu().findItem(R.id.menu_search_glosary) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_search_glosary, 0);
        waitFor(() -> glossary.getSupportFragmentManager().findFragmentById(R.id.content_frame_overlay) != null);
        LinearLayout search = (LinearLayout) glossary.getSupportFragmentManager().findFragmentById(R.id.content_frame_overlay).getView();
        ((EditText) search.getChildAt(0)).setText("flu");
        RecyclerView found = rows((RecyclerView) search.getChildAt(1), 2);
        assertEquals("one condition is found", 2, found.getAdapter().getItemCount());
        ((SearchViewHolder) found.findViewHolderForAdapterPosition(1)).rl_search_item.performClick();

        ConclusionDetailActivity detail = next(glossary, ConclusionDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals("Influenza", ((TextView) detail.findViewById(R.id.description_title)).getText().toString());
        assertTrue(((RecyclerView) detail.findViewById(R.id.rv_symptoms)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theSpecialtiesAreListed() {
        SpecActivity specialties = sideMenu(home(), R.id.nav_specialists_fragment, SpecActivity.class);
        RecyclerView list = (RecyclerView) ((FrameLayout) specialties.findViewById(R.id.content_frame)).getChildAt(0);
        rows(list, 5);
        assertTrue(shown(specialties), shown(specialties).contains("General practice"));
        assertTrue(shown(specialties).contains("Pulmonology"));
    }
}
