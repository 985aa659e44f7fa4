package com.zenrolia.mediktor.mediktorui.adapter;

/**
 * The basic data of the specialists of a disease's page.
 */
public class SpecialistBasicDataAdapter extends SingleEnfermedadSectionAdapter {
}
