/*
 * Drives adding a medical report from the list screen. The form refuses a submit without an image.
 * It then receives a generated PNG through the image picker's result, plus a report type and
 * comments, and finishes once the report is saved. A rebuilt list must show the report under its
 * type title. Tapping the row opens the viewer, whose type label must match and whose slider must
 * hold one page for the one image.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.SliderLayout;
import com.obrira.android.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalReportsJobTest {

    @Test
    public void reportIsAddedListedAndViewed() throws Exception {
        signIn("Maha");
        MedicalReportsActivity reports = Robolectric.buildActivity(MedicalReportsActivity.class).setup().get();
        reports.findViewById(R.id.add).performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        AddMedicalReport form = Robolectric.buildActivity(AddMedicalReport.class, next).setup().get();
        Spinner type = form.findViewById(R.id.spn_report);
        // Waiting for exactly four report types also confirms that they have loaded before index 1
        // is selected.
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 4);

        form.findViewById(R.id.submit).performClick();
        // The image check fires first, even though type and comments are still empty at this
        // point.
        assertEquals("Please add report image", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.add_image).performClick();
        // The add-image click starts an activity for a result, and the test takes that request and
        // answers it below.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        File file = File.createTempFile("report", ".png", form.getCacheDir());
        // A real 50 by 70 PNG is written so the form receives a decodable image, not just a URI.
        ImageIO.write(new BufferedImage(50, 70, BufferedImage.TYPE_INT_RGB), "png", file);
        // Replays the picker's answer with the file's URI, as if the user had chosen that file.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Index 1 is the type that the list and the viewer are expected to show as X-Ray.
        type.setSelection(1);
        ((TextView) form.findViewById(R.id.comments)).setText("Chest, two views");
        waitFor(() -> true);
        form.findViewById(R.id.submit).performClick();
        waitFor(form::isFinishing);

        reports = Robolectric.buildActivity(MedicalReportsActivity.class).setup().get();
        RecyclerView list = rows(reports.findViewById(R.id.recyclerView), 1);
        assertEquals("X-Ray", text(list, 0, R.id.report_title));
        list.getChildAt(0).findViewById(R.id.cardMedicalHistory).performClick();
        Intent view = shadowOf(reports).getNextStartedActivity();
        ViewMedicalReportsActivity viewer = Robolectric.buildActivity(ViewMedicalReportsActivity.class, view).setup().get();
        assertEquals("X-Ray", ((TextView) viewer.findViewById(R.id.type)).getText().toString());
        SliderLayout slider = viewer.findViewById(R.id.slider);
        // The slider's first child is its ViewPager, and a count of one means the single uploaded
        // image has been loaded, which can happen after setup.
        waitFor(() -> ((ViewPager) slider.getChildAt(0)).getAdapter().getCount() == 1);
    }
}
