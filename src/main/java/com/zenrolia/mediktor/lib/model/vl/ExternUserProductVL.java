/*
 * Filters and orders a user's products. filterByVisible and filterByUpgradableFrom each return a
 * new list holding the same product objects, and sortByPrice reorders this list in place by price
 * tier.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;

import java.util.Collections;
import java.util.Comparator;

/** The products (kinds of consultation) a user offers. */
@SuppressWarnings("serial")
public class ExternUserProductVL extends GenericVL<ExternUserProductVO> {

	@Override
	protected ExternUserProductVO newItem() {
		return new ExternUserProductVO();
	}

	public ExternUserProductVL filterByVisible() {
		ExternUserProductVL result = new ExternUserProductVL();
		for (ExternUserProductVO product : this) {
			if (product.isVisible()) {
				result.add(product);
			}
		}
		return result;
	}

	/** The products that cost more than the group's current one, so the chat can move up to them. */
	public ExternUserProductVL filterByUpgradableFrom(ExternUserGroupVO group) {
		ExternUserProductVL result = new ExternUserProductVL();
		// With no group, or a group without db data, current stays null, so every active product
		// except the group's own passes.
		Integer current = group != null && group.getDbData() != null ? group.getPriceTier() : null;
		for (ExternUserProductVO product : this) {
			boolean sameProduct = group != null && product.getProductId() != null && product.getProductId().equals(group.getProductId());
			// With a current tier of 2, products of tiers 1, 2 and 3 give only the tier-3 one, and
			// only if it is active.
			if (product.isActive() && !sameProduct && (current == null || product.getPriceTier() > current)) {
				result.add(product);
			}
		}
		return result;
	}

	public void sortByPrice() {
		Collections.sort(items, new Comparator<ExternUserProductVO>() {
			@Override
			public int compare(ExternUserProductVO first, ExternUserProductVO second) {
				// Cheapest tier first; Integer.compare avoids the overflow that a subtraction
				// could hit.
				return Integer.compare(first.getPriceTier(), second.getPriceTier());
			}
		});
	}
}
