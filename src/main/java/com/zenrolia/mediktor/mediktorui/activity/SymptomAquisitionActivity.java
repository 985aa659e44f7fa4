package com.zenrolia.mediktor.mediktorui.activity;

import com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity;

/**
 * Takes what the user feels for the chatbot (extras "input" and "hint"), with suggestions, and
 * hands it back.
 */
public class SymptomAquisitionActivity extends AutoReplaceActivity {
}
