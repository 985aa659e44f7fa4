package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.LanguageVO;

/** The languages the server has texts for. */
@SuppressWarnings("serial")
public class LanguageVL extends GenericVL<LanguageVO> {

	@Override
	protected LanguageVO newItem() {
		return new LanguageVO();
	}

	@Override
	protected String getJsonListKey() {
		return "languages";
	}
}
