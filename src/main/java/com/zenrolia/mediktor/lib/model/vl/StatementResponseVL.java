package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/** Answers to statements, at most one per statement. */
@SuppressWarnings("serial")
public class StatementResponseVL extends GenericVL<StatementResponseVO> {

	@Override
	protected StatementResponseVO newItem() {
		return new StatementResponseVO();
	}

	/** The index of the answer to the statement, or -1. */
	public int containsStatementItem(StatementVO statement) {
		if (statement == null || statement.getStatementId() == null) {
			return -1;
		}
		for (int i = 0; i < size(); i++) {
			StatementVO current = get(i).getStatement();
			if (current != null && statement.getStatementId().equals(current.getStatementId())) {
				return i;
			}
		}
		return -1;
	}

	public boolean containsStatement(StatementVO statement) {
		return containsStatementItem(statement) >= 0;
	}

	public boolean containsStatement(StatementResponseVO response) {
		return response != null && containsStatement(response.getStatement());
	}

	public StatementResponseVO getStatementResponse(String statementId) {
		for (StatementResponseVO response : this) {
			if (response.getStatement() != null && statementId != null && statementId.equals(response.getStatement().getStatementId())) {
				return response;
			}
		}
		return null;
	}

	/** Puts the answer in place of the earlier answer to its statement, or adds it. */
	public void setStatement(StatementResponseVO response) {
		int index = containsStatementItem(response.getStatement());
		if (index >= 0) {
			set(index, response);
		} else {
			add(response);
		}
	}

	/** The answers that are yes or probably yes. */
	public StatementResponseVL filterByPositiveResponse() {
		StatementResponseVL result = new StatementResponseVL();
		for (StatementResponseVO response : this) {
			if (StatementResponseEnum.YES.equivalent(response.getResponse()) || StatementResponseEnum.P_YES.equivalent(response.getResponse())) {
				result.add(response);
			}
		}
		return result;
	}
}
