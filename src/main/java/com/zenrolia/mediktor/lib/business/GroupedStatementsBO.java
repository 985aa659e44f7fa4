/*
 * Fetches the categorised statements one request at a time. It stores the category list in a file
 * and one StatementDO row per statement and category. currentSync marks the pending request, and
 * processMessage acts only on that exact object, ignoring every other CategoryVL notification.
 */
package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.StatementDO;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vo.CategoryVO;

import java.sql.SQLException;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The profile questionnaire: statements grouped in categories. The categories are kept in a file,
 * their statements in the database.
 */
public class GroupedStatementsBO extends GenericBO {

	/**
	 * Non-null only while a fetch waits for its reply. Calls made meanwhile send nothing.
	 */
	protected volatile CategoryVL currentSync;

	public GroupedStatementsBO() {
		CategoryVL.addSubscriberForClass(CategoryVL.class, this);
	}

	public synchronized void doGetGroupedStatements() {
		if (currentSync != null) {
			return;
		}
		currentSync = new CategoryVL();
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_GROUPED_STATEMENTS, currentSync);
	}

	public CategoryVL getGroupedStatementsFromDisk() {
		CategoryVL categories = CategoryVL.readFromFile(CategoryVL.class);
		return categories != null ? categories : new CategoryVL();
	}

	public String getFirstStatementIdForCategory(String categoryId) {
		try {
			// Returns the category's row with the smallest id, or null when the category has no
			// rows.
			StatementDO first = daoOf(StatementDO.class).queryBuilder().orderBy("id", true).where()
					.eq("categoryId", new SelectArg(categoryId)).queryForFirst();
			return first == null ? null : first.getStatementId();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		synchronized (this) {
			// This is an identity check, so only the pending request's object gets past it. The
			// marker is cleared even when the reply has an error, so a failed fetch can be
			// requested again.
			if (message != currentSync) {
				return;
			}
			currentSync = null;
		}
		if (message.hasError()) {
			return;
		}
		CategoryVL categories = (CategoryVL) message;
		try {
			Dao<StatementDO, Integer> dao = daoOf(StatementDO.class);
			// Every stored statement is deleted before the new rows are written, so statements
			// missing from the reply are left with no row. The file is saved only after all rows
			// are created.
			dao.deleteBuilder().delete();
			for (CategoryVO category : categories) {
				for (String statementId : category.getStatementIds()) {
					StatementDO data = new StatementDO();
					data.setStatementId(statementId);
					data.setCategoryId(category.getCategoryId());
					dao.create(data);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		categories.saveToFile();
	}
}
