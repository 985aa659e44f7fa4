/*
 * Checks SessionVO in three directions: reading a reply with loadDataFromService, writing the
 * answers request with toMdkApiJson, and a JSON round trip through toJsonString and
 * Utils.fromJson. All three start from REPLY. Its next statement is a multi-answer question over
 * two inner statements, head and belly, and it carries one recognised input and two conclusions.
 */
package com.zenrolia.mediktor.lib.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session read from a reply, written as a request, and carried between screens as JSON. */
@RunWith(RobolectricTestRunner.class)
public class SessionVOTest {

	/**
	 * Per the assertions, questionType 3 reads as QuestionType.MULTI and response 1 as
	 * StatementResponseEnum.YES. summarySize 1 keeps one of the two conclusions in the summary
	 * list.
	 */
	private static final String REPLY = "{\"sessionId\":\"s1\",\"reason\":\"fever\",\"phase\":0,\"subPhase\":2,"
			+ "\"finalizationPercentage\":40,"
			+ "\"nextStatement\":{\"statementId\":\"q2\",\"description\":\"Where does it hurt?\",\"questionType\":3,"
			+ "\"multiAnswerMaxCount\":2,\"innerStatementList\":[{\"statement\":{\"statementId\":\"head\"},\"response\":0,\"responseType\":\"answer\"},"
			+ "{\"statement\":{\"statementId\":\"belly\"},\"response\":0,\"responseType\":\"answer\"}]},"
			+ "\"inputRecognition\":[{\"statement\":{\"statementId\":\"fever\",\"description\":\"Fever\"},\"response\":1,\"responseType\":\"answer\",\"answerSource\":0}],"
			+ "\"sessionConclusions\":{\"conclusions\":[{\"conclusionId\":\"flu\",\"percentage\":70},{\"conclusionId\":\"cold\",\"percentage\":20}],"
			+ "\"recommendation\":\"Rest\",\"urgency\":1,\"summarySize\":1}}";

	@Test
	public void aReplyIsReadIntoTheSession() throws Exception {
		SessionVO session = new SessionVO();
		session.loadDataFromService(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, new JSONObject(REPLY));

		assertEquals("s1", session.getSessionId());
		assertEquals(40, session.getFinalizationPercentage());
		assertEquals(QuestionType.MULTI, session.getNextStatement().getQuestionTypeEnum());
		assertTrue(session.getNextStatement().getQuestionTypeEnum().isMulti());
		assertEquals(2, session.getNextStatement().getInnerStatementList().size());
		// assertSame holds because the response is read as the enum constant itself.
		assertSame(StatementResponseEnum.YES, session.getInputRecognition().get(0).getResponse());
		assertEquals(2, session.getSessionConclusions().size());
		assertEquals(1, session.getSessionConclusions().getSummarySessionConclusionList().size());
		assertEquals("Rest", session.getSessionConclusions().getSummarySessionRecommendation());
	}

	@Test
	public void answersAreWrittenOncePerStatementWithTheirKindAndCounted() throws Exception {
		SessionVO session = new SessionVO();
		session.loadDataFromService(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, new JSONObject(REPLY));
		StatementVO head = session.getNextStatement().getInnerStatementList().get(0).getStatement();
		StatementVO belly = session.getNextStatement().getInnerStatementList().get(1).getStatement();
		// Answering head twice keeps a single answer holding the later value, so the request
		// carries head once, with YES.
		session.setStatementAnswer(head, StatementResponseEnum.NO);
		session.setStatementAnswer(head, StatementResponseEnum.YES);
		// A numeric response is written with responseType "number" rather than "answer".
		session.setAnswer(new StatementResponseVO(belly, Integer.valueOf(3)));

		// The count is 1 although two statements are answered.
		assertEquals(1, session.getCountSelected());
		JSONArray answers = session.toMdkApiJson().getJSONArray("answers");
		// Two entries, not three, because head's second answer replaced its first.
		assertEquals(2, answers.length());
		assertEquals("head", answers.getJSONObject(0).getString("statementId"));
		assertEquals(StatementResponseEnum.YES.getValue(), answers.getJSONObject(0).getInt("response"));
		assertEquals("answer", answers.getJSONObject(0).getString("responseType"));
		assertEquals(3, answers.getJSONObject(1).getInt("response"));
		assertEquals("number", answers.getJSONObject(1).getString("responseType"));
	}

	@Test
	public void theSessionKeepsItsListsAndAnswerTypesThroughJson() throws Exception {
		SessionVO session = new SessionVO();
		session.loadDataFromService(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, new JSONObject(REPLY));
		StatementVO head = session.getNextStatement().getInnerStatementList().get(0).getStatement();
		// A numeric answer, 34, which must come back as the Integer 34 after the round trip.
		session.setAnswer(new StatementResponseVO(head, Integer.valueOf(34)));

		SessionVO copy = Utils.fromJson(session.toJsonString(), SessionVO.class);

		assertEquals("Rest", copy.getSessionConclusions().getSummarySessionRecommendation());
		assertEquals(1, copy.getSessionConclusions().getUrgencyEnum());
		assertEquals("flu", copy.getSessionConclusions().get(0).getConclusionId());
		assertEquals(Integer.valueOf(34), copy.getAnswers().get(0).getResponse());
		assertSame(StatementResponseEnum.YES, copy.getInputRecognition().get(0).getResponse());
		// The answer not yet sent survives the round trip, and the copy carries no error.
		assertTrue(copy.hasNonSentStatements());
		assertFalse(copy.hasError());
	}
}
