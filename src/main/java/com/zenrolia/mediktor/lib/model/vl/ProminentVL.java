package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionUrgencyVO;

/** The items a session summary shows first (urgency and the like). */
@SuppressWarnings("serial")
public class ProminentVL extends GenericVL<GenericVO> {

	@Override
	protected GenericVO newItem() {
		return new SessionUrgencyVO();
	}
}
