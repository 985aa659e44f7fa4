package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.SymptomTriggeringVO;

/** The symptoms that point to a conclusion. */
@SuppressWarnings("serial")
public class SymptomTriggeringVL extends GenericVL<SymptomTriggeringVO> {

	@Override
	protected SymptomTriggeringVO newItem() {
		return new SymptomTriggeringVO();
	}
}
