/*
 * Reads a reply's "categories" array, or a bare array, into one new CategoryVO per element through
 * the generic list loader.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.CategoryVO;

/** The categories of grouped statements. */
@SuppressWarnings("serial")
public class CategoryVL extends GenericVL<CategoryVO> {

	@Override
	protected CategoryVO newItem() {
		return new CategoryVO();
	}

	@Override
	protected String getJsonListKey() {
		return "categories";
	}
}
