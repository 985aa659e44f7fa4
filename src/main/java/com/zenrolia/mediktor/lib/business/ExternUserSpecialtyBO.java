package com.zenrolia.mediktor.lib.business;

/** Registered with the others; the specialties of a user travel inside the user (ExternUserVO). */
public class ExternUserSpecialtyBO extends GenericBO {
}
