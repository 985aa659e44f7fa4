/*
 * Product list filled from the reply's "products" array. As a request it sends only sinceDate,
 * read from the value stored for ProductVL and not from the field, so a reply's lastEdited affects
 * later requests only once saveSinceDate has been called.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ProductVO;

import org.json.JSONException;
import org.json.JSONObject;

/** Products (kinds of consultation); as a request, those changed since the last sync. */
@SuppressWarnings("serial")
public class ProductVL extends GenericVL<ProductVO> {

	private long sinceDate;

	@Override
	protected ProductVO newItem() {
		return new ProductVO();
	}

	@Override
	protected String getJsonListKey() {
		return "products";
	}

	@Override
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
		// A reply without lastEdited keeps the earlier value.
		sinceDate = root.optLong("lastEdited", sinceDate);
	}

	public static void removeSinceDate() {
		removeSinceDate(ProductVL.class);
	}

	public void saveSinceDate() {
		saveSinceDate(ProductVL.class, sinceDate);
	}

	public ProductVO getProduct(String productId) {
		for (ProductVO product : this) {
			// Linear scan. A null id matches nothing and gives null.
			if (productId != null && productId.equals(product.getProductId())) {
				return product;
			}
		}
		return null;
	}

	@Override
	public JSONObject toMdkApiJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sinceDate", getSinceDate(ProductVL.class));
		return json;
	}
}
