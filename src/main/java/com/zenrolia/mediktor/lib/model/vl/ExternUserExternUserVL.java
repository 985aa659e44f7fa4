/*
 * Keeps the default "list" key, so a reply object must hold its relations under "list" or be a
 * bare array.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserExternUserVO;

/** Relations between users. */
@SuppressWarnings("serial")
public class ExternUserExternUserVL extends GenericVL<ExternUserExternUserVO> {

	@Override
	protected ExternUserExternUserVO newItem() {
		return new ExternUserExternUserVO();
	}
}
