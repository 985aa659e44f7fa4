package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * How the symptom checker works, shown before the first check. Its texts are the localized "onboard_title" and "onboard_text".
 */
public class OnBoardActivity extends TextPageActivity {

    @Override
    protected String getPageTitle() {
        return Utils.getText("onboard_title");
    }

    @Override
    protected String getPageBody() {
        return Utils.getText("onboard_text");
    }
}
