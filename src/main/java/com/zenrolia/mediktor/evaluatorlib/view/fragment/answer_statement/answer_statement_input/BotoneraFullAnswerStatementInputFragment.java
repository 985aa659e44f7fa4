/*
 * Offers five answer buttons (yes, no, two partial answers and unknown) for
 * DEFAULT_YES_PYES_UNK_PNO_NO statements. onCreateView inflates the layout, gives each button an
 * integer tag and a label from Utils.getText, and attaches one shared click listener. A click
 * reaches buttonReleased, which maps the tag to a StatementResponseEnum and passes a
 * StatementResponseVO to statementWasAnsweredWith. The fragment keeps no answer state, so its data
 * and layout hooks do nothing and every press counts as a complete answer.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;

public class BotoneraFullAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {


    /*******************************************************************************************************************************************************
     *********************************************************************************************************************************************************
     * Views Buttons
     *********************************************************************************************************************************************************
     *********************************************************************************************************************************************************
     */


    protected Button btnYes, btnNo, btnMYes, btnMNo, btnUnk;
    /**
     * All five buttons share this listener; it delegates to buttonReleased, which tells the
     * buttons apart by tag.
     */
    protected View.OnClickListener touchButtonListener;

    /**
     * These tag values are set on the buttons in onCreateView and matched in buttonReleased, so
     * they must stay distinct.
     */
    protected static final int BTN_YES = 1;
    protected static final int BTN_NO = 2;
    protected static final int BTN_MYES = 3;
    protected static final int BTN_MNO = 4;
    protected static final int BTN_UNK = 5;

    public BotoneraFullAnswerStatementInputFragment() {
        super();
    }

    /**
     * The tag must be an Integer, as set in onCreateView, for the (int) cast to succeed. Example:
     * tapping btnMYes carries tag 3, which maps to P_YES and is reported. A tag outside 1 to 5
     * matches no case and keeps the UNK starting value.
     */
    protected void buttonReleased(View b) {
        StatementResponseEnum answer = StatementResponseEnum.UNK;

        int index = (int) b.getTag();
        switch (index) {
            case BotoneraFullAnswerStatementInputFragment.BTN_YES:
                answer = StatementResponseEnum.YES;
                break;
            case BotoneraFullAnswerStatementInputFragment.BTN_NO:
                answer = StatementResponseEnum.NO;
                break;
            case BotoneraFullAnswerStatementInputFragment.BTN_MYES:
                answer = StatementResponseEnum.P_YES;
                break;
            case BotoneraFullAnswerStatementInputFragment.BTN_MNO:
                answer = StatementResponseEnum.P_NO;
                break;
            case BotoneraFullAnswerStatementInputFragment.BTN_UNK:
                answer = StatementResponseEnum.UNK;
                break;
        }
        statementWasAnsweredWith(new StatementResponseVO(statement, answer));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.layout_card_botonera_5_buttons_eval, container,false);


        touchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonReleased(v);
            }
        };
        btnYes = (Button) v.findViewById(R.id.btnNewSi);
        btnNo = (Button) v.findViewById(R.id.btnNewNo);
        btnMYes = (Button) v.findViewById(R.id.btnNewQuizasSi);
        btnMNo = (Button) v.findViewById(R.id.btnNewQuizasNo);
        btnUnk = (Button) v.findViewById(R.id.btnNewNolose);


        // The tags let the single listener identify which button was pressed.
        btnYes.setTag(BotoneraFullAnswerStatementInputFragment.BTN_YES);
        btnNo.setTag(BotoneraFullAnswerStatementInputFragment.BTN_NO);
        btnMYes.setTag(BotoneraFullAnswerStatementInputFragment.BTN_MYES);
        btnMNo.setTag(BotoneraFullAnswerStatementInputFragment.BTN_MNO);
        btnUnk.setTag(BotoneraFullAnswerStatementInputFragment.BTN_UNK);

        // Labels come from Utils.getText by key rather than from the layout.
        btnYes.setText(Utils.getText("si"));
        btnNo.setText(Utils.getText("no"));
        btnMYes.setText(Utils.getText("quiza_si"));
        btnMNo.setText(Utils.getText("quiza_no"));
        btnUnk.setText(Utils.getText("no_lo_se"));


        btnYes.setOnClickListener(touchButtonListener);
        btnNo.setOnClickListener(touchButtonListener);
        btnMYes.setOnClickListener(touchButtonListener);
        btnMNo.setOnClickListener(touchButtonListener);
        btnUnk.setOnClickListener(touchButtonListener);

        return v;
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        // Only this question type is handled by the five-button layout.
        if (statement.getQuestionTypeEnum() == QuestionType.DEFAULT_YES_PYES_UNK_PNO_NO) {
            return true;
        }
        return false;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initData(StatementResponseVO statementResponse) {

    }

    @Override
    public void refreshLayout() {

    }

    @Override
    public void updateLayout() {

    }

    @Override
    public boolean isStatementAnswerOk() {
        // Always true, because each button press is a valid answer on its own.
        return true;
    }
}
