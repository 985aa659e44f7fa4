package com.zenrolia.mediktor.mediktorui.adapter;

/**
 * The specialties of a disease's page.
 */
public class SpecialtyItemAdapter extends SingleEnfermedadSectionAdapter {
}
