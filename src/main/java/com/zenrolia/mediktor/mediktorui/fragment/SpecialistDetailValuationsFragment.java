package com.zenrolia.mediktor.mediktorui.fragment;

/**
 * The ratings a specialist's consultations received.
 */
public class SpecialistDetailValuationsFragment extends HistoryFragment {
}
