package com.zenrolia.mediktor.lib.model.ws;

/** Accepts the current legal terms for the signed-in user. */
@SuppressWarnings("serial")
public class AcceptTermsRequest extends GenericRequest {
}
