/*
 * Reads a reply's "conclusions" array, or a bare array, into one new ConclusionVO per element
 * through the generic list loader.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;

/** A list of conclusions (diseases). */
@SuppressWarnings("serial")
public class ConclusionVL extends GenericVL<ConclusionVO> {

	@Override
	protected ConclusionVO newItem() {
		return new ConclusionVO();
	}

	@Override
	protected String getJsonListKey() {
		return "conclusions";
	}
}
