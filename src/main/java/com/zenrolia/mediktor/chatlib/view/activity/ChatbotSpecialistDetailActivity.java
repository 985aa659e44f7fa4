package com.zenrolia.mediktor.chatlib.view.activity;

import com.zenrolia.mediktor.mediktorui.activity.SpecialistDetailActivity;

/**
 * A specialist's profile opened from the chatbot.
 */
public class ChatbotSpecialistDetailActivity extends SpecialistDetailActivity {
}
