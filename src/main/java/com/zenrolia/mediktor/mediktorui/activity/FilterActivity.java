/*
 * Builds a scrollable filter form at runtime from intent extras. It has a name field prefilled
 * from "name", then one checkbox per specialty and per product parsed from the JSON extras
 * "specialtyList" and "productList". A box starts ticked when its id appears in
 * "filtersSpecialists" or "filtersProducts". Each checkbox is stored by id in an insertion-ordered
 * map, and apply walks those maps to collect the ticked ids and serializes them with Gson.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ProductVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters for the specialists of a section: a name, and the specialties and products to keep,
 * ticked from the lists handed in. Applying returns the name and the ticked ids (JSON arrays
 * "specialtys" and "products") with RESULT_OK.
 */
public class FilterActivity extends GenericSingleActivity {

    protected EditText etName;
    /**
     * Keyed by specialty id. LinkedHashMap keeps the on-screen order, so the returned ids follow
     * the list order. A repeated id replaces the earlier entry, so the first box stays on screen
     * but apply ignores it.
     */
    protected final Map<String, CheckBox> specialtyChecks = new LinkedHashMap<>();
    /**
     * Same rules as specialtyChecks, keyed by product id.
     */
    protected final Map<String, CheckBox> productChecks = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        Intent intent = getIntent();
        // Either selection list may be absent; the null checks below then leave every box of that
        // group unticked.
        List<String> selectedSpecialties = intent.getStringArrayListExtra("filtersSpecialists");
        List<String> selectedProducts = intent.getStringArrayListExtra("filtersProducts");

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.mdk_form_padding);
        form.setPadding(padding, padding, padding, padding);
        etName = new EditText(this);
        etName.setHint(Utils.getText("name"));
        etName.setText(intent.getStringExtra("name"));
        form.addView(etName);

        // Without a list extra, no heading or checkbox is added for that group, and its returned
        // array is an empty JSON array.
        String specialtyJson = intent.getStringExtra("specialtyList");
        if (specialtyJson != null) {
            addTitle(form, Utils.getText("specialties"));
            // Each parsed specialty becomes one checkbox, ticked when its id is in the incoming
            // selection.
            for (SpecialtyVO specialty : Utils.fromJson(specialtyJson, SpecialtyVL.class)) {
                specialtyChecks.put(specialty.getSpecialtyId(), addCheck(form, specialty.getName(),
                        selectedSpecialties != null && selectedSpecialties.contains(specialty.getSpecialtyId())));
            }
        }
        String productJson = intent.getStringExtra("productList");
        if (productJson != null) {
            addTitle(form, Utils.getText("products"));
            for (ProductVO product : Utils.fromJson(productJson, ProductVL.class)) {
                productChecks.put(product.getProductId(), addCheck(form, product.getName(),
                        selectedProducts != null && selectedProducts.contains(product.getProductId())));
            }
        }
        Button apply = new Button(this);
        apply.setText(Utils.getText("aceptar"));
        form.addView(apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        // A ScrollView holds only one child, so the whole LinearLayout form is wrapped, letting
        // long specialty and product lists scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(scroll);
    }

    private void addTitle(LinearLayout form, String title) {
        TextView tv = new TextView(this);
        tv.setText(title);
        form.addView(tv);
    }

    private CheckBox addCheck(LinearLayout form, String name, boolean checked) {
        CheckBox check = new CheckBox(this);
        check.setText(name);
        check.setChecked(checked);
        form.addView(check);
        return check;
    }

    /**
     * Reads every field at click time, so unticking a preselected id drops it from the result, and
     * an unchanged form returns the incoming selection.
     */
    protected void apply() {
        Gson gson = new Gson();
        Intent result = new Intent();
        result.putExtra("name", etName.getText().toString());
        // Example: specialtyList A, B, C with filtersSpecialists [B] shows three boxes with only B
        // ticked; ticking C before applying gives "specialtys" as ["B","C"].
        result.putExtra("specialtys", gson.toJson(checkedIds(specialtyChecks)));
        result.putExtra("products", gson.toJson(checkedIds(productChecks)));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Returns ids in map iteration order; an empty map, or one with nothing ticked, gives an empty
     * list.
     */
    private static List<String> checkedIds(Map<String, CheckBox> checks) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, CheckBox> entry : checks.entrySet()) {
            if (entry.getValue().isChecked()) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }
}
