/*
 * Hosts a statement fragment, or the subclass the app registers for it, inside a single-fragment
 * activity. The back key is passed through only when the fragment allows it. A result that comes
 * back under STATEMENT_RESULT_CODE carries a statement response as a JSON string under
 * STATEMENT_RESULT. That response is parsed and handed to the fragment. Leaving the activity skips
 * the transition animation.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.StatementFragment;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

public class StatementActivity extends GenericSingleActivity {

    protected StatementFragment statementFragment;

    /**
     * Request code that onActivityResult matches to accept a returned statement response.
     */
    public static final int STATEMENT_RESULT_CODE = 1;
    public static final String STATEMENT_RESULT = "statementActivityResult";

    /**
     * Intent and bundle keys; the validation screen uses CURRENT_SESSION_OPT to pass the session
     * as JSON.
     */
    public static final String CURRENT_SESSION_OPT = "currentSession";
    public static final String MORE_INFO_OPT = "moreInfo";
    public static final String STATEMENT_RESPONSE_OPT = "statementResponse";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_evaluador);
        initToolbar();
        // getExtendedClass lets the app supply its own StatementFragment subclass; the returned
        // instance is kept for back handling and results.
        statementFragment = navigateTo(MediktorApp.getInstance().getExtendedClass(StatementFragment.class),false);
    }

    @Override
    public void onBackPressed() {

        // The fragment decides whether back leaves the screen; when it returns false, the key
        // press is swallowed.
        if(this.statementFragment.allowBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Zero enter and exit animations, so leaving this screen shows no transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void updateData(){

        super.updateData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == STATEMENT_RESULT_CODE) {

            // Any failure here finishes the activity. This includes a null intent with RESULT_OK
            // and a result string that fails to parse.
            try {
                MediktorApp.getInstance().getCurrentActivity();
                if (resultCode == Activity.RESULT_OK) {
                    String result = intent.getStringExtra(STATEMENT_RESULT);
                    StatementResponseVO responseStatement = StatementResponseVO.fromJsonString(StatementResponseVO.class, result);
                    if(this.statementFragment != null){
                        this.statementFragment.checkAddNewStatementResponse(responseStatement);
                    }
                }
            } catch (Exception ex) {
                this.finish();
            }
        }
    }
}
