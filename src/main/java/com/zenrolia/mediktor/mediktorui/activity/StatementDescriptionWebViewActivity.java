package com.zenrolia.mediktor.mediktorui.activity;

/**
 * The long description of a question's answer: the "title" and "body" extras.
 */
public class StatementDescriptionWebViewActivity extends TextPageActivity {

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getPageBody() {
        return getIntent().getStringExtra("body");
    }
}
