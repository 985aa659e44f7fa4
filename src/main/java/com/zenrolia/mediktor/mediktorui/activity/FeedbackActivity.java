/*
 * Collects free-text feedback about a symptom check in a form built in code. On send it passes the
 * text to ExternUserBO.doValuation as a valuation titled "sessionValuation" with a fixed score,
 * then closes. The screen does not wait for any server reply.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * What did not help in a symptom check: the user's words go with the lowest valuation of the
 * session.
 */
public class FeedbackActivity extends GenericSingleActivity {

    /**
     * Read only when the send button is clicked; an empty text is not blocked and is sent as an
     * empty description.
     */
    protected EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        setTitle(Utils.getText("feedback_title"));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.mdk_form_padding);
        form.setPadding(padding, padding, padding, padding);
        etFeedback = new EditText(this);
        etFeedback.setHint(Utils.getText("feedback_hint"));
        // Four minimum lines make the field open as a multi-line box rather than a single row.
        etFeedback.setMinLines(4);
        Button send = new Button(this);
        send.setText(Utils.getText("send"));
        form.addView(etFeedback);
        form.addView(send);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(form);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternUserValuationVO valuation = new ExternUserValuationVO();
                valuation.setTitle("sessionValuation");
                valuation.setDescription(etFeedback.getText().toString());
                // The score is constant and does not depend on the input; only the description
                // carries what the user typed.
                valuation.setValuation(1.0);
                MediktorApp.getBO(ExternUserBO.class).doValuation(valuation);
                // Finishes without setting a result and without waiting for doValuation to report
                // back.
                finish();
            }
        });
    }
}
