/*
 * Reads the reply's "words" list and builds each completion as a new TextAutoCompleteVO.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.TextAutoCompleteVO;

/** The completions offered for a text. */
@SuppressWarnings("serial")
public class TextAutoCompleteVL extends GenericVL<TextAutoCompleteVO> {

	@Override
	protected TextAutoCompleteVO newItem() {
		return new TextAutoCompleteVO();
	}

	@Override
	protected String getJsonListKey() {
		return "words";
	}
}
