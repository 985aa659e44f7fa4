package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.RelatedSimilarityVariantVO;

/** Wordings of the user matched to categories of statements. */
@SuppressWarnings("serial")
public class RelatedSimilarityVariantVL extends GenericVL<RelatedSimilarityVariantVO> {

	@Override
	protected RelatedSimilarityVariantVO newItem() {
		return new RelatedSimilarityVariantVO();
	}
}
