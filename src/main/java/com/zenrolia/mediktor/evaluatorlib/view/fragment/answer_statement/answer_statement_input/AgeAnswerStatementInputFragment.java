/*
 * Collects a numeric answer, either an integer or a decimal, for INPUT_NUMBER statements. The text
 * field's watcher re-validates every edit against the statement's min and max, which toggles the
 * continue button and an error tint. A click on continue parses the text and passes a
 * StatementResponseVO to statementWasAnsweredWith. Several methods decide whether decimals are
 * allowed by checking whether the statement's step string is longer than one character.
 * onViewCreated has to look up the views before refreshLayout or updateViews can act on them, and
 * refreshLayout clears the field and keeps continue disabled until a valid value is typed.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.regex.Pattern;

public class AgeAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {

    protected View glAge;
    protected TextView glAgeText2, glAgeText1;
    protected EditText glAgeEdit;
    protected Button btContinue;
    protected FloatingActionButton floatingBtContinue;

    /**
     * Returns btContinue when the layout has one, otherwise the floating button, so the rest of
     * the class works with either layout variant; if neither view exists, callers get null.
     */
    View getButtonContinue() {
        return btContinue != null ? btContinue : floatingBtContinue;
    }

    public AgeAnswerStatementInputFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_answer_statement_age, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View viewReceived, final Bundle savedInstanceState) {
        super.onViewCreated(viewReceived, savedInstanceState);

        glAge = viewReceived.findViewById(R.id.glAge);
        glAgeText2 = (TextView) viewReceived.findViewById(R.id.glAgeText2);
        glAgeText1 = (TextView) viewReceived.findViewById(R.id.glAgeText1);
        glAgeEdit = (EditText) viewReceived.findViewById(R.id.glAgeEdit);
        btContinue = (Button) viewReceived.findViewById(R.id.btContinue);
        floatingBtContinue = (FloatingActionButton) viewReceived.findViewById(R.id.btFloatingContinue);

        // The button is only enabled here briefly, because refreshLayout at the end of this method
        // disables it again until the typed value validates.
        getButtonContinue().setEnabled(true);

        getButtonContinue().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates again at click time, so parsing only runs on non-empty text that is
                // within range.
                if (isStatementAnswerOk()) {

                    String step = statement.getStep();
                    // A step longer than one character, such as "0.5", switches to Float parsing;
                    // a step of "1" or null keeps Integer parsing.
                    boolean canPumpDecinals = (step != null && step.length() > 1);

                    if (canPumpDecinals) {
                        // Prefixing "0" leaves the value of digit text unchanged ("12" becomes
                        // "012", still 12) and lets a lone "." parse as 0.0.
                        String number = "0" + glAgeEdit.getText().toString();
                        statementWasAnsweredWith(new StatementResponseVO(statement, Float.valueOf(number)));
                    } else {
                        statementWasAnsweredWith(new StatementResponseVO(statement, Integer.valueOf(glAgeEdit.getText().toString())));
                    }

                    //Disable until refresh layout
                    getButtonContinue().setEnabled(false);
                }

            }
        });
        // Every keystroke goes through editTextChanged, which re-derives the allowed keys and the
        // validation state.
        glAgeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Resets the field and the button so the screen starts with continue disabled.
        refreshLayout();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing on resume also opens the soft keyboard through the overridden requestFocus.
        requestFocus();
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        // Only INPUT_NUMBER statements are handled by this fragment.
        if (statement.getQuestionTypeEnum() == QuestionType.INPUT_NUMBER) {
            return true;
        }
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initData(StatementResponseVO statementResponse) {
        initData();
        if (statementResponse != null && statementResponse.getResponse() != null) {
            boolean isInteger = statementResponse.getResponse() instanceof Integer;
        }
    }


    @Override
    public void refreshLayout() {
        boolean parentExists = (statement != null);
        boolean viewsExists = (glAge != null);

        if (viewsExists) {
            getButtonContinue().setEnabled(false);
            getButtonContinue().setAlpha(0.4f);
            // Setting the text notifies the TextWatcher, which runs editTextChanged and therefore
            // updateViews.
            glAgeEdit.setText("");

            if (parentExists) {
                glAgeText1.setText(statement.getDescriptionShort());
            }
            // updateViews is called directly from here only while the field has focus.
            if (glAgeEdit.isFocused()) {
                updateViews();
            }
        }
    }

    @Override
    public void updateLayout() {
        refreshLayout();
    }

    @Override
    public boolean isStatementAnswerOk() {
        return isTextLengthOk() && isValueOk();
    }

    @Override
    public boolean shouldHideKeyboard(){
        // Keeps the keyboard open, since the answer is typed into the field.
        return false;
    }

    /**
     * Handles three states: an empty field disables continue without showing an error;
     * out-of-range text shows the Utils.getText message and tints the field background; valid text
     * clears both and enables continue at full opacity.
     */
    public void updateViews() {

        String step = statement.getStep();
        boolean canPumpDecinals = (step != null && step.length() > 1);

        if (!isTextLengthOk()) {
            getButtonContinue().setEnabled(false);
            getButtonContinue().setAlpha(0.4f);
            glAgeText2.setText("");
            glAgeEdit.getBackground().clearColorFilter();
        } else if (!isValueOk()) {
            glAgeText2.setText(Utils.getText("tmk572"));
            getButtonContinue().setEnabled(false);
            getButtonContinue().setAlpha(0.4f);
            glAgeEdit.getBackground().mutate().setColorFilter(getResources().getColor(R.color.RojoError), PorterDuff.Mode.SRC_IN);
        } else {
            glAgeEdit.getBackground().clearColorFilter();
            glAgeText2.setText("");
            getButtonContinue().setEnabled(true);
            getButtonContinue().setAlpha(1f);

            // Example: a max of 120 and a step of "0.01" build a filter with 3 digits before the
            // dot and 2 passed as the digits-after count.
            if (canPumpDecinals && statement.getMultiAnswerMaxCount() != null) {
                glAgeEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(statement.getMultiAnswerMaxCount().toString().length(), step.length() - 2)});
            }
        }

    }

    protected boolean isTextLengthOk() {
        return glAgeEdit.getText().length() > 0;
    }

    /**
     * Empty text counts as in range, so emptiness is reported only by isTextLengthOk. A null min
     * or max means that side has no bound. Example: with min 18, the text "17" becomes "017",
     * parses to 17 and fails the lower bound.
     */
    protected boolean isValueOk() {
        if (glAgeEdit.getText().toString().length() == 0) {
            return true;
        }

        String step = statement.getStep();
        boolean canPumpDecinals = (step != null && step.length() > 1);

        String number = "0" + glAgeEdit.getText().toString();
        boolean minValueIsOk = true;
        boolean maxValueIsOk = true;

        if (statement.getMultiAnswerMinCount() != null) {
            if (!canPumpDecinals){
                minValueIsOk = (Integer.parseInt(number) >= statement.getMultiAnswerMinCount());
            } else{
                minValueIsOk = (Float.valueOf(number) >= statement.getMultiAnswerMinCount());
            }
        }
        if (statement.getMultiAnswerMaxCount() != null) {
            if (!canPumpDecinals){
                maxValueIsOk = (Integer.parseInt(number) <= statement.getMultiAnswerMaxCount());
            } else{
                maxValueIsOk = (Float.valueOf(number) <= statement.getMultiAnswerMaxCount());
            }
        }

        return minValueIsOk && maxValueIsOk;
    }

    protected void editTextChanged() {

        String step = statement == null ? null : statement.getStep();
        boolean canPumpDecinals = (step != null && step.length() > 1);


        // The key listener is reset on every change, so "." is offered only while decimals are
        // allowed and no dot has been typed yet, which permits at most one dot.
        glAgeEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        if (canPumpDecinals && !glAgeEdit.getText().toString().contains(".")) {
            glAgeEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }

        updateViews();
    }

    /**
     * Builds its regex from the integer and decimal digit counts. filter tests the existing text
     * dest, not the incoming source; returning "" drops the insertion and returning null accepts
     * it as typed.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (!mPattern.matcher(dest).matches())
                return "";
            return null;
        }
    }

    @Override
    public void requestFocus(){
        super.requestFocus();
        // Shows the soft keyboard for the number field after the base focus handling.
        UIUtils.showKeyboard(glAgeEdit);
    }

}
