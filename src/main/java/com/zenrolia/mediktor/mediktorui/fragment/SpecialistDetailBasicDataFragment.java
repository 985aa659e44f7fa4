package com.zenrolia.mediktor.mediktorui.fragment;

import com.zenrolia.mediktor.mediktorui.adapter.UserDetailProfileDataFragment;

/**
 * A specialist's basic data.
 */
public class SpecialistDetailBasicDataFragment extends UserDetailProfileDataFragment {
}
