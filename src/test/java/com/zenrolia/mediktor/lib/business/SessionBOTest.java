/*
 * Drives SessionBO through RecordingPeerConnection. Each test builds a SessionVO, calls the BO,
 * and reads the queued request back from the recorded text. It then feeds in a reply that echoes
 * the request's hash. The tests check that the reply is applied to the same SessionVO and
 * announced to its subscribers. They also check that unsent answers survive a failed reply, and
 * that a reply whose hash matches no pending request changes nothing. The connection is replaced
 * before each test, so its sent list starts empty.
 */
package com.zenrolia.mediktor.lib.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/** A symptom check as the library runs it: the request a BO queues, and the reply matched to it. */
@RunWith(RobolectricTestRunner.class)
public class SessionBOTest {

	private RecordingPeerConnection connection;
	/**
	 * Notification types received by screen, in arrival order. An entry gets the suffix ":error"
	 * when its message carries an error, and the assertions compare whole entries.
	 */
	private final List<String> published = new ArrayList<String>();
	private final RFMessageReceiver screen = new RFMessageReceiver() {
		@Override public void processMessage(RFMessageNotifyParams params, RFMessage message) {
			published.add(params.getNotificationType() + (message.hasError() ? ":error" : ""));
		}
		@Override public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {}
		@Override public boolean isActive() { return true; }
		@Override public int getPriority() { return 1; }
		@Override public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
			// The assertions read published right after receive returns, so they depend on the
			// notification being handled by the time receive returns in this main-thread blocking
			// mode.
			return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
		}
	};

	@Before
	public void startLibrary() {
		connection = RecordingPeerConnection.startLibrary();
	}

	/**
	 * Builds the server's reply text. The value is spliced in unquoted, so callers pass JSON text
	 * such as an object or the literal null. The hash must equal the request's hash for the reply
	 * to be matched to it.
	 */
	private static String reply(String method, String hash, String result, String value) {
		return "{\"method\":\"" + method + "\",\"hash\":\"" + hash + "\",\"result\":\"" + result + "\",\"value\":" + value + "}";
	}

	@Test
	public void newSessionIsSentAndItsReplyReachesTheSessionAndItsSubscribers() throws Exception {
		SessionVO session = new SessionVO();
		session.setReason("headache and fever");
		session.setInputValidation(true);
		session.addSubscriber(screen);

		MediktorCoreApp.getBO(SessionBO.class).doNewSession(session);

		JSONObject request = connection.lastSent(WebServiceType.WEBSERVICE_NEW_SESSION);
		assertNotNull("the request is sent", request);
		assertEquals("headache and fever", request.getJSONObject("value").getString("reason"));
		assertTrue(request.getJSONObject("value").getBoolean("inputValidation"));
		// The test never sets deviceType, so building the request is expected to add ANDROID by
		// itself.
		assertEquals("ANDROID", request.getJSONObject("value").getString("deviceType"));

		// Echoing the sent hash ties this reply to the pending request, and through it to session.
		connection.receive(reply(WebServiceType.WEBSERVICE_NEW_SESSION, request.getString("hash"), "ok",
				"{\"sessionId\":\"s1\",\"phase\":0,\"subPhase\":2,\"nextStatement\":{\"statementId\":\"q1\",\"description\":\"Do you have a cough?\",\"questionType\":0}}"));

		assertEquals("s1", session.getSessionId());
		assertEquals(2, session.getSubPhase().intValue());
		assertEquals("q1", session.getNextStatement().getStatementId());
		// Exactly one notification, with no error suffix, reaches the subscriber.
		assertEquals(java.util.Collections.singletonList(WebServiceType.WEBSERVICE_NEW_SESSION), published);
	}

	@Test
	public void answersTravelWithTheNextRequestAndAreClearedOnlyByASuccessfulReply() throws Exception {
		SessionVO session = new SessionVO();
		session.setSessionId("s1");
		session.addSubscriber(screen);
		// Loading a reply directly gives the session its next statement, q1, without a request
		// being sent.
		session.loadDataFromService(WebServiceType.WEBSERVICE_NEW_SESSION,
				new JSONObject("{\"sessionId\":\"s1\",\"phase\":0,\"subPhase\":2,\"nextStatement\":{\"statementId\":\"q1\"}}"));
		session.setStatementAnswer(session.getNextStatement(), StatementResponseEnum.YES);

		MediktorCoreApp.getBO(SessionBO.class).doAnswerStatement(session);
		JSONObject request = connection.lastSent(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA);
		JSONObject answer = request.getJSONObject("value").getJSONArray("answers").getJSONObject(0);
		assertEquals("q1", answer.getString("statementId"));
		assertEquals(StatementResponseEnum.YES.getValue(), answer.getInt("response"));

		// A failed reply keeps the answer for the next attempt and is published as an error.
		connection.receive(reply(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, request.getString("hash"), "ko", "null"));
		assertTrue(session.hasError());
		assertTrue(session.hasNonSentStatements());
		assertEquals(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA + ":error", published.get(published.size() - 1));

		// lastSent is read again so that the reply below echoes the retry's hash rather than the
		// failed request's.
		MediktorCoreApp.getBO(SessionBO.class).doAnswerStatement(session);
		request = connection.lastSent(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA);
		// This reply has no nextStatement, and the test expects the session's next statement to be
		// cleared rather than left at q1.
		connection.receive(reply(WebServiceType.WEBSERVICE_SIGUIENTE_PREGUNTA, request.getString("hash"), "ok",
				"{\"sessionId\":\"s1\",\"phase\":1,\"subPhase\":255}"));
		assertFalse(session.hasError());
		assertFalse(session.hasNonSentStatements());
		assertNull(session.getNextStatement());
		assertEquals(1, session.getPhase().intValue());
	}

	@Test
	public void aReplyWithAnUnknownHashIsIgnored() throws Exception {
		SessionVO session = new SessionVO();
		session.setReason("cough");
		session.addSubscriber(screen);
		MediktorCoreApp.getBO(SessionBO.class).doNewSession(session);

		// A well-formed reply whose hash is not pending, so neither the session id nor the
		// subscriber's list may change.
		connection.receive(reply(WebServiceType.WEBSERVICE_NEW_SESSION, "not-a-pending-hash", "ok", "{\"sessionId\":\"other\"}"));

		assertNull(session.getSessionId());
		assertTrue(published.isEmpty());
	}
}
