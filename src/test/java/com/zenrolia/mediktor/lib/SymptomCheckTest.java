/*
 * Runs the library's core against a server started by the test. Each test starts the server and a
 * new MediktorCoreApp with fixed credentials, the local environment and a current activity. It
 * then calls a business object and polls the main looper until the expected stored state or
 * notification appears. Notifications reach an anonymous receiver that counts every reply and logs
 * each one as its type plus "ok" or an error code. The tests cover the start sync, registering and
 * then a refused login, and a symptom check answered to its end.
 */
package com.zenrolia.mediktor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.business.ProductBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.data.external.RecordingPeerConnection;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;
import com.zenrolia.mediktor.lib.libconfig.MediktorConfig;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;
import stubserver.mediktor.MediktorServer;

/** The library against the stand-in server over the WebSocket: its start and sync, and a symptom check. */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckTest {

	/**
	 * Incremented on every notification, with or without an error, and compared against by
	 * awaitReply.
	 */
	private final AtomicInteger replies = new AtomicInteger();
	private final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final RFMessageReceiver screen = new RFMessageReceiver() {
		@Override public void processMessage(RFMessageNotifyParams params, RFMessage message) {
			replies.incrementAndGet();
			// Entries read like "register:ok" or "login:LOG01": the notification type, then "ok"
			// or the error code.
			events.add(params.getNotificationType() + ":" + (message.hasError() ? message.getErrorCode() : "ok"));
		}
		@Override public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {}
		@Override public boolean isActive() { return true; }
		@Override public int getPriority() { return 1; }
		@Override public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
			// Delivery is on the main thread, so notifications arrive only while the loops below
			// idle the main looper.
			return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
		}
	};

	/**
	 * Polls up to 2000 times with a 10 ms sleep, about 20 s in all. It then asserts the exact
	 * count, so one reply too many also fails.
	 */
	private void awaitReply(int count) throws InterruptedException {
		for (int i = 0; i < 2000 && replies.get() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("a reply arrives", count, replies.get());
	}

	private static void startLibrary() throws Exception {
		MediktorServer.start();
		MediktorConfig config = new MediktorConfig();
		config.wsUsr = "app";
		config.wsPwd = "secret";
		config.mediktorEnvironment = EnvironmentEnum.LOCAL;
		RecordingPeerConnection.takeOverFromTheApp();
		// The core built here is reached afterwards through MediktorCoreApp.getInstance.
		new MediktorCoreApp(RuntimeEnvironment.getApplication(), config);
		// A screen shows, as while the user checks symptoms: with none the library counts the app as
		// in the background and closes its connection after 10 s.
		MediktorCoreApp.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).get());
	}

	/**
	 * Polls the same way as awaitReply but asserts nothing. Callers assert afterwards, so a
	 * failure names the part that is missing.
	 */
	private static void awaitCondition(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void theStartSyncStoresTheUserTextsSpecialtiesAndProducts() throws Exception {
		startLibrary();

		// Waits for all four sync results to be stored: the user, the specialties, product 5, and
		// the text for key "si".
		awaitCondition(() -> MediktorCoreApp.getInstance().getExternUser() != null
				&& MediktorCoreApp.getBO(SpecialtyBO.class).getAllSpecialtys().size() > 0
				&& MediktorCoreApp.getBO(ProductBO.class).getProductById("5") != null
				&& "Yes".equals(Utils.getText("si")));

		// The extern user's id is the device id.
		assertEquals(Utils.getDeviceID(), MediktorCoreApp.getInstance().getExternUser().getExternUserId());
		assertEquals(6, MediktorCoreApp.getBO(SpecialtyBO.class).getAllSpecialtys().size());
		assertEquals("Video consultation", MediktorCoreApp.getBO(ProductBO.class).getProductById("5").getName());
		assertEquals("Yes", Utils.getText("si"));
	}

	@Test
	public void anAccountIsRegisteredAndAWrongPasswordIsRefused() throws Exception {
		startLibrary();
		// Subscribes the receiver to ServerInfoVO notifications so that register and login results
		// land in events.
		ServerInfoVO.addSubscriberForClass(ServerInfoVO.class, screen);
		ServerInfoVO info = MediktorCoreApp.getInstance().getServerInfo();
		info.setNewUsername("patient@example.org");
		info.setNewPasswordAndHashIt("Secret-1");
		MediktorCoreApp.getBO(ConfigurationBO.class).doRegister(info);

		awaitCondition(() -> events.contains("register:ok"));
		assertTrue(MediktorCoreApp.getInstance().isAuthenticatedUser());
		assertEquals("patient@example.org", MediktorCoreApp.getInstance().getServerInfo().getUsername());
		assertEquals("patient@example.org", MediktorCoreApp.getInstance().getExternUser().getUsername());

		// The server info is read again after registering, and a login with a wrong password is
		// then tried for the same username.
		info = MediktorCoreApp.getInstance().getServerInfo();
		info.setNewUsername("patient@example.org");
		info.setNewPasswordAndHashIt("wrong");
		MediktorCoreApp.getBO(ConfigurationBO.class).doLogin(info);
		// LOG01 is the error code of the refused login, and the stored username stays the
		// registered one.
		awaitCondition(() -> events.contains("login:LOG01"));
		assertTrue(events.contains("login:LOG01"));
		assertEquals("patient@example.org", MediktorCoreApp.getInstance().getServerInfo().getUsername());
	}

	@Test
	public void aReasonAndItsAnswersEndInTheLikelyConditions() throws Exception {
		startLibrary();

		SessionVO session = new SessionVO();
		session.setReason("I have a fever and a bad cough");
		session.addSubscriber(screen);
		MediktorCoreApp.getBO(SessionBO.class).doNewSession(session);
		// One reply is awaited, for the new session, and it must recognise two statements from the
		// reason.
		awaitReply(1);
		assertFalse(session.hasError());
		assertEquals(2, session.getInputRecognition().size());

		List<String> present = Arrays.asList("muscle_pain", "fatigue", "headache");
		// While the phase is 0, a question is pending. Each question is answered YES only if its
		// id is one of the three present symptoms and NO otherwise, and each answer expects
		// exactly one reply.
		while (session.getPhase() == 0) {
			assertTrue("a question is asked", session.hasNextAnswer());
			String asked = session.getNextStatement().getStatementId();
			session.setStatementAnswer(session.getNextStatement(),
					present.contains(asked) ? StatementResponseEnum.YES : StatementResponseEnum.NO);
			MediktorCoreApp.getBO(SessionBO.class).doAnswerStatement(session);
			// The target is one more than the replies counted so far.
			awaitReply(replies.get() + 1);
			assertFalse(session.hasError());
		}

		// When the loop ends, the phase is no longer 0 and subPhase must be 255. The top
		// conclusion must be flu above 50 percent, with a non-empty recommendation.
		assertEquals(255, session.getSubPhase().intValue());
		assertEquals("flu", session.getSessionConclusions().get(0).getConclusionId());
		assertTrue(session.getSessionConclusions().get(0).getPercentage() > 50);
		assertTrue(session.getSessionConclusions().getSummarySessionRecommendation().length() > 0);
	}
}
