/*
 * Ways a purchase can be paid; Google in-app purchase is the only one.
 */
package com.zenrolia.mediktor.lib.enums;

public enum PaymentMethod {
	GOOGLE_IN_APP_PURCHASE
}
