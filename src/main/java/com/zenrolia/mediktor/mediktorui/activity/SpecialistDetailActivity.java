package com.zenrolia.mediktor.mediktorui.activity;

/**
 * A specialist's profile (the "externUserId" extra): data, products and ratings.
 */
public class SpecialistDetailActivity extends ProfileActivity {
}
