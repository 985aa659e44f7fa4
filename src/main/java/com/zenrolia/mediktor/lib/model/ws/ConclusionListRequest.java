package com.zenrolia.mediktor.lib.model.ws;

/** Asks for the dictionary of conclusions (diseases); the server answers those changed since a date. */
@SuppressWarnings("serial")
public class ConclusionListRequest extends GenericRequest {
}
