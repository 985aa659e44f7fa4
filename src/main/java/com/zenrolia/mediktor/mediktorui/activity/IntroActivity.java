package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * What the symptom checker does, shown before the first use. Its texts are the localized "intro_title" and "intro_text".
 */
public class IntroActivity extends TextPageActivity {

    @Override
    protected String getPageTitle() {
        return Utils.getText("intro_title");
    }

    @Override
    protected String getPageBody() {
        return Utils.getText("intro_text");
    }
}
