/*
 * Builds its view in code: a date picker and a continue button. Continue packs the picked date
 * into one integer and passes it to statementWasAnsweredWith, which hands it to the manager
 * showing this input. Only DATE statements are taken.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * A question answered by a date, up to today; the answer is the number yyyyMMdd.
 */
public class DateStatementInputFragment extends GenericAnswerStatementInputFragment {

    protected DatePicker datePicker;
    protected Button btContinue;

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.DATE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(inflater.getContext());
        // The cap is read when the view is created, so "today" means the day the view was built.
        datePicker.setMaxDate(System.currentTimeMillis());
        btContinue = new Button(inflater.getContext());
        btContinue.setText(Utils.getText("continuar"));
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth counts from 0, hence the +1. Example: year y, month index 11 and day 31
                // give y*10000 + 12*100 + 31, so the number ends in 1231.
                int date = datePicker.getYear() * 10000 + (datePicker.getMonth() + 1) * 100 + datePicker.getDayOfMonth();
                // statement was set by setStatement before this input was shown.
                statementWasAnsweredWith(new StatementResponseVO(statement, Integer.valueOf(date)));
            }
        });
        layout.addView(datePicker);
        layout.addView(btContinue);
        return layout;
    }
}
