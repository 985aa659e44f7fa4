/*
 * Collects a payment's data as callers set it and sends it to the server with toMdkApiJson. The
 * Activity and the billing library's Purchase are transient, so Java serialization skips them, and
 * neither goes into the JSON; only quantity, method, details, external reference and product type
 * do.
 */
package com.zenrolia.mediktor.lib.model.vo;

import android.app.Activity;

import com.android.vending.billing.util.Purchase;
import com.zenrolia.mediktor.lib.enums.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

/** A payment for a product: how it was paid and the store's record of it. */
@SuppressWarnings("serial")
public class PaymentVO extends GenericVO {

	private transient Activity activity;
	private int quantity;
	private PaymentMethod method;
	private String details;
	private String externalReference;
	private String externalProductType;
	private transient Purchase transaction;

	public Activity getActivity() {
		return activity;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setMethod(PaymentMethod method) {
		this.method = method;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public void setExternalProductType(String externalProductType) {
		this.externalProductType = externalProductType;
	}

	public Purchase getTransaction() {
		return transaction;
	}

	public void setTransaction(Purchase transaction) {
		this.transaction = transaction;
	}

	/** The payment as the server checks it. */
	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Quantity is an int, so it is always sent, as 0 when it was never set.
		json.put("quantity", quantity);
		// The method goes out as its enum constant's name; with no method set, put drops the key.
		json.put("method", method == null ? null : method.name());
		json.put("details", details);
		json.put("externalReference", externalReference);
		json.put("externalProductType", externalProductType);
		return json;
	}
}
