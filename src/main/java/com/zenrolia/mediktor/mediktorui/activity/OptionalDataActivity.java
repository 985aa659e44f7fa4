/*
 * Turns the JSON statement responses in the "responses" extra into one checkbox per statement. A
 * box starts ticked when its stored response is equivalent to YES. On save, each box writes YES or
 * NO back into the response at the same index, and the whole list is serialized again. "variants"
 * and "categoryId" are copied unchanged from the incoming intent into the result.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one group of the user's medical data (extras "responses", "variants",
 * "categoryId"): each one ticked for yes. Saving returns them, with the variants and the group,
 * with RESULT_OK.
 */
public class OptionalDataActivity extends GenericSingleActivity {

    /**
     * Starts as an empty list, so a missing extra gives a form with only the save button, and save
     * then returns an empty list.
     */
    protected StatementResponseVL responses = new StatementResponseVL();
    /**
     * Filled in the same order as responses, so checks at index i belongs to responses at index i;
     * save relies on this pairing.
     */
    protected final List<CheckBox> checks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        String json = getIntent().getStringExtra("responses");
        if (json != null) {
            responses = Utils.fromJson(json, StatementResponseVL.class);
        }
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.mdk_form_padding);
        form.setPadding(padding, padding, padding, padding);
        for (StatementResponseVO response : responses) {
            CheckBox check = new CheckBox(this);
            check.setText(response.getStatement().getDescription());
            // Any response the enum does not treat as YES starts unticked, and save turns it into
            // an explicit NO.
            check.setChecked(StatementResponseEnum.YES.equivalent(response.getResponse()));
            checks.add(check);
            form.addView(check);
        }
        Button save = new Button(this);
        save.setText(Utils.getText("save"));
        form.addView(save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(scroll);
    }

    protected void save() {
        for (int i = 0; i < checks.size(); i++) {
            // Example: stored YES, NO, YES with the second box ticked and the third unticked are
            // saved as YES, YES, NO.
            responses.get(i).setResponse(checks.get(i).isChecked() ? StatementResponseEnum.YES : StatementResponseEnum.NO);
        }
        Intent result = new Intent();
        result.putExtra("responses", responses.toJsonString());
        // Passed through untouched, so the result carries the same variants and group as the
        // request.
        result.putExtra("variants", getIntent().getStringExtra("variants"));
        result.putExtra("categoryId", getIntent().getStringExtra("categoryId"));
        setResult(RESULT_OK, result);
        finish();
    }
}
