/*
 * Trims the field's text, on every change, to at most one digit after the decimal separator, then
 * rewrites the field and puts the cursor at the end. A comma counts as the separator and becomes a
 * dot only when a trim happens.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to one decimal place: "172.46" becomes "172.4" as it is typed.
 */
public class NumberTextWatcherForHundred implements TextWatcher {

    private final EditText editText;

    public NumberTextWatcherForHundred(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().replace(',', '.');
        int dot = text.indexOf('.');
        // The digits after the separator are counted as text.length() - dot - 1. For "3,75" the
        // text is "3.75" and the dot is at 1, so 4-1-1 = 2 > 1, and substring(0, 3) gives "3.7".
        if (dot >= 0 && text.length() - dot - 1 > 1) {
            String trimmed = text.substring(0, dot + 2);
            // The watcher detaches while it sets the text, because setText would otherwise call
            // afterTextChanged on this same watcher again.
            editText.removeTextChangedListener(this);
            editText.setText(trimmed);
            editText.setSelection(trimmed.length());
            editText.addTextChangedListener(this);
        }
    }
}
