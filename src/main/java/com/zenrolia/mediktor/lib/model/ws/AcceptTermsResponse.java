/*
 * A reply that carries nothing beyond what GenericResponse holds, the request included.
 */
package com.zenrolia.mediktor.lib.model.ws;

@SuppressWarnings("serial")
public class AcceptTermsResponse extends GenericResponse {
}
