package com.zenrolia.mediktor.lib.business;

/** Registered with the others; the products of a user travel inside the user (ExternUserVO). */
public class ExternUserProductBO extends GenericBO {
}
