/*
 * Offers a two-button yes/no answer for DEFAULT_YES_NO statements. onCreateView tags the buttons
 * with BTN_YES and BTN_NO, labels them with Utils.getText and attaches one shared listener that
 * calls buttonReleased. That method maps the tag to YES or NO and sends a StatementResponseVO to
 * statementWasAnsweredWith. No answer state is kept, so the data and layout hooks are empty.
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

public class BotoneraYesNoAnswerStatementInputFragment extends GenericAnswerStatementInputFragment {


    /*******************************************************************************************************************************************************
     *********************************************************************************************************************************************************
     * Views Buttons
     *********************************************************************************************************************************************************
     *********************************************************************************************************************************************************
     */


    protected Button btnYesAlone, btnNoAlone;
    /**
     * Both buttons share this listener; buttonReleased tells them apart by tag.
     */
    protected View.OnClickListener touchButtonListener;

    /**
     * These tag values are set in onCreateView and read back in buttonReleased.
     */
    protected static final int BTN_YES = 1;
    protected static final int BTN_NO = 2;

    public BotoneraYesNoAnswerStatementInputFragment() {
        super();
    }

    /**
     * Starts from UNK, so any tag other than 1 or 2 still reports an answer, as UNK. The tag must
     * be an Integer for the cast to succeed.
     */
    protected void buttonReleased(View b) {
        StatementResponseEnum answer = StatementResponseEnum.UNK;
        int index = (int) b.getTag();
        switch (index) {
            case BTN_YES:
                answer = StatementResponseEnum.YES;
                break;
            case BTN_NO:
                answer = StatementResponseEnum.NO;
                break;
            default:
                break;
        }
        statementWasAnsweredWith(new StatementResponseVO(statement, answer));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.layout_card_botonera_2_buttons_eval, container,false);


        touchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonReleased(v);
            }
        };
        btnYesAlone = (Button) v.findViewById(R.id.btnNewSiAlone);
        btnNoAlone = (Button) v.findViewById(R.id.btnNewNoAlone);

        // The tags identify the pressed button inside the shared listener.
        btnYesAlone.setTag(BTN_YES);
        btnNoAlone.setTag(BTN_NO);

        // Yes- No
        btnYesAlone.setText(Utils.getText("si"));
        btnNoAlone.setText(Utils.getText("no"));


        btnYesAlone.setOnClickListener(touchButtonListener);
        btnNoAlone.setOnClickListener(touchButtonListener);


        return v;
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        // Only DEFAULT_YES_NO statements are handled by the two-button layout.
        if (statement.getQuestionTypeEnum() == QuestionType.DEFAULT_YES_NO) {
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
        // Always true, because either button is a complete answer.
        return true;
    }
}
