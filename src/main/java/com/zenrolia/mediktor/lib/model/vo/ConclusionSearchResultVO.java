/*
 * Pairs an autocomplete entry with the conclusion it leads to. The parent fills its own fields
 * from the response first, and the nested "conclusion" object is parsed into a fresh ConclusionVO
 * only if no error was recorded.
 */
package com.zenrolia.mediktor.lib.model.vo;

import org.json.JSONObject;

public class ConclusionSearchResultVO extends TextAutoCompleteVO {
	private ConclusionVO conclusion;

	public ConclusionVO getConclusion() {
		return conclusion;
	}
	

	@Override
	public String getId() {
		// Word "fever" with conclusion id "C1" gives "fever:C1".
		return getWord() +":" + getConclusion().getConclusionId();
	}

	public void setStatement(ConclusionVO conclusion) {
		this.conclusion = conclusion;
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		
		super.loadDataFromService(webServiceType, root);
		
		if (hasError())
			return ;
		
		if (root instanceof JSONObject)
		{
			JSONObject modelRoot = (JSONObject) root;
			
			conclusion = new ConclusionVO();
			conclusion.loadDataFromService(webServiceType, modelRoot.isNull("conclusion")?null:modelRoot.getJSONObject("conclusion"));
		}
		
	}

	
}
