/*
 * Reads one user's offer of one product: the ids, the name, the price tier and the active and
 * visible flags. The product and the user are not held here. Each call to getProduct or
 * getExternUser looks them up again by id through ProductBO and ExternUserBO.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.ProductBO;

import org.json.JSONObject;

/** A product (a kind of consultation) as one user offers it, with its price tier. */
@SuppressWarnings("serial")
public class ExternUserProductVO extends GenericVO {

	private String externUserId;
	private String productId;
	private String productName;
	private int priceTier;
	/**
	 * Both flags default to true, both here and when a reply leaves them out.
	 */
	private boolean active = true;
	private boolean visible = true;

	public String getExternUserId() {
		return externUserId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		// The reply's productName takes precedence. Without it, the name of the product looked up
		// by id is used, or null when there is no such product.
		if (productName == null && getProduct() != null) {
			return getProduct().getName();
		}
		return productName;
	}

	public ProductVO getProduct() {
		return productId == null ? null : MediktorCoreApp.getBO(ProductBO.class).getProductById(productId);
	}

	public ExternUserVO getExternUser() {
		return externUserId == null ? null : MediktorCoreApp.getBO(ExternUserBO.class).getUserById(externUserId);
	}

	public int getPriceTier() {
		return priceTier;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public String getId() {
		// Joins both ids, so user u1 and product p2 give "u1:p2", and one user's products keep
		// distinct ids.
		return externUserId + ":" + productId;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError() || !(root instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) root;
		externUserId = json.isNull("externUserId") ? null : json.getString("externUserId");
		productId = json.isNull("productId") ? null : json.getString("productId");
		productName = json.isNull("productName") ? null : json.getString("productName");
		// A missing priceTier reads as 0.
		priceTier = json.optInt("priceTier", 0);
		active = json.optBoolean("active", true);
		visible = json.optBoolean("visible", true);
	}
}
