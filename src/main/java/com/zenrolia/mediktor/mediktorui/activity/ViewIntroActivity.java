package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * The introduction shown on the first run. Its texts are the localized "view_intro_title" and "view_intro_text".
 */
public class ViewIntroActivity extends TextPageActivity {

    @Override
    protected String getPageTitle() {
        return Utils.getText("view_intro_title");
    }

    @Override
    protected String getPageBody() {
        return Utils.getText("view_intro_text");
    }
}
