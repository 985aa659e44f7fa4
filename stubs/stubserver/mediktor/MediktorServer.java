package stubserver.mediktor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Stand-in for the symptom checker's server, which can't be reached here. A small server on
 * 127.0.0.1 that upgrades /backoffice/peer/Connect.Peer to a WebSocket (the frames are okhttp's own
 * WebSocket implementation) and serves the uploads and downloads of chat files over plain HTTP. It
 * speaks the library's WebSocket protocol: each request {"method","hash","value"} gets the reply
 * {"method","hash","result":"ok"|"ko","value"}. It keeps its state in memory: accounts and tokens,
 * symptom-check sessions with their answers, chat groups and messages, uploaded files. A session
 * really evaluates the answers: the symptoms named in the reason are recognised by their words, the
 * conditions of MediktorData are weighed by how likely each answer is with them, the next question
 * is the symptom that best tells the likely conditions apart, and the session ends with the
 * conditions in order of likelihood; its brief (html) tells its urgency. Payments are not accepted
 * (it answers unpaid). The member mediktorChatbotId answers in its chat bot groups with the same
 * check: the user's first chat line starts it, each question goes as a STATEMENT message and each
 * answer (STATEMENT_RESPONSE) brings the next; at the end come the result (urgency and conditions)
 * and the specialists of the top condition's specialty (EXTERNUSER_LIST); the user's pick (RELATION)
 * gets a chat line with that specialist; the commands RESTART and REVERT start over and ask the
 * last question again. The bot's messages are kept in the group and pushed at once to its members'
 * sockets (the "message" frame without a hash). {@link #start()} sets the system properties from
 * which the library takes its server address (mediktor.environment=LOCAL, mediktor.host,
 * mediktor.port).
 */
public final class MediktorServer {

	static final String PEER_PATH = "/backoffice/peer/Connect.Peer";
	private static final int MAX_QUESTIONS = 8;
	private static final double ENOUGH_CERTAINTY = 0.8;
	private static final double ABSENT_SYMPTOM = 0.05;
	private static MediktorServer shared;

	private static final String CHATBOT = "mediktorChatbotId";
	private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final ServerSocket listener;
	private final JsonObject data = JsonParser.parseString(MediktorData.JSON).getAsJsonObject();
	private final Map<String, JsonObject> symptoms = new LinkedHashMap<>();
	private final Map<String, JsonObject> accounts = new HashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, JsonObject> groups = new LinkedHashMap<>();
	private final List<JsonObject> messages = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Session> botChecks = new HashMap<>();
	private final Map<String, WebSocket> sockets = new HashMap<>();
	private final List<String[]> pushes = new ArrayList<>();
	private long clock;
	private final long started = System.currentTimeMillis();

	/** One symptom check: the answers given, in order, keyed by statement. */
	private static final class Session {
		String sessionId;
		String externUserId;
		String reason;
		long date;
		final LinkedHashMap<String, Double> answers = new LinkedHashMap<>();
		final List<String> recognised = new ArrayList<>();
		boolean validating;
	}

	public MediktorServer(int port) throws IOException {
		for (JsonElement symptom : data.getAsJsonArray("symptoms")) {
			symptoms.put(symptom.getAsJsonObject().get("statementId").getAsString(), symptom.getAsJsonObject());
		}
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "mediktor-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The server the library of this process talks to, started once, its address set. */
	public static synchronized MediktorServer start() throws IOException {
		if (shared == null) {
			String preset = System.getProperty("mediktor.port");
			shared = new MediktorServer(preset == null ? 0 : Integer.parseInt(preset));
			System.setProperty("mediktor.environment", "LOCAL");
			System.setProperty("mediktor.host", "127.0.0.1");
			System.setProperty("mediktor.port", String.valueOf(shared.port()));
		}
		return shared;
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void stop() throws IOException {
		listener.close();
	}

	public static void main(String[] args) throws IOException {
		MediktorServer server = new MediktorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Symptom checker stand-in at ws://127.0.0.1:" + server.port() + PEER_PATH);
	}

	// ---- HTTP: the WebSocket, and the files of chat messages ---------------------------------

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				Thread connection = new Thread(() -> serve(socket), "mediktor-stand-in-connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads one HTTP request: a WebSocket upgrade, an upload or a download. */
	private void serve(Socket socket) {
		try {
			BufferedSource source = Okio.buffer(Okio.source(socket));
			BufferedSink sink = Okio.buffer(Okio.sink(socket));
			String[] requestLine = source.readUtf8LineStrict().split(" ");
			String path = requestLine.length > 1 ? requestLine[1] : "/";
			Map<String, String> headers = new HashMap<>();
			for (String line = source.readUtf8LineStrict(); !line.isEmpty(); line = source.readUtf8LineStrict()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			if (path.startsWith(PEER_PATH) && headers.containsKey("sec-websocket-key")) {
				upgrade(socket, source, sink, path, headers.get("sec-websocket-key"));
				return;
			}
			byte[] body = headers.containsKey("content-length") ? source.readByteArray(Long.parseLong(headers.get("content-length"))) : new byte[0];
			byte[] reply = null;
			int status = 404;
			if (path.startsWith("/backoffice/uploads/File.Upload")) {
				synchronized (this) {
					files.put(query(path, "filename"), body);
				}
				status = 200;
				reply = new byte[0];
			} else if (path.startsWith("/backoffice/downloads/File.Download")) {
				synchronized (this) {
					if ("sessionInfoPdf".equals(query(path, "method"))) {
						Session session = sessions.get(query(path, "params"));
						reply = session == null ? null : sessionPdf(session);
					} else {
						reply = files.get(query(path, "filename"));
					}
				}
				status = reply == null ? 404 : 200;
			}
			if (reply == null) {
				reply = new byte[0];
			}
			sink.writeUtf8("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
			sink.writeUtf8("Content-Length: " + reply.length + "\r\nConnection: close\r\n\r\n");
			sink.write(reply);
			sink.flush();
			socket.close();
		} catch (IOException e) {
			closeQuietly(socket);
		}
	}

	/** Answers the upgrade and hands the socket to okhttp's WebSocket, as the server side. */
	private void upgrade(Socket socket, BufferedSource source, BufferedSink sink, String path, String key) throws IOException {
		String accept = ByteString.encodeUtf8(key + WEBSOCKET_GUID).sha1().base64();
		sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n");
		sink.flush();
		Request request = new Request.Builder().url("http://127.0.0.1:" + port() + path).build();
		Connection connection = new Connection(query(path, "externUserId"));
		RealWebSocket webSocket = new RealWebSocket(request, connection, new SecureRandom(), 0);
		webSocket.initReaderAndWriter("mediktor-stand-in " + path, new RealWebSocket.Streams(false, source, sink) {
			@Override
			public void close() throws IOException {
				socket.close();
			}
		});
		try {
			webSocket.loopReader();
		} catch (IOException e) {
			webSocket.failWebSocket(e, null);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	private static String query(String path, String name) {
		int start = path.indexOf('?');
		if (start < 0) {
			return null;
		}
		for (String pair : path.substring(start + 1).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).equals(name)) {
				return java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** One client's socket: each text is a request, answered on the same socket. */
	private final class Connection extends WebSocketListener {
		private final String externUserId;

		Connection(String externUserId) {
			this.externUserId = externUserId;
		}

		@Override
		public void onMessage(WebSocket webSocket, String text) {
			JsonObject request = JsonParser.parseString(text).getAsJsonObject();
			String method = request.get("method").getAsString();
			JsonObject value = request.has("value") && request.get("value").isJsonObject() ? request.getAsJsonObject("value") : new JsonObject();
			JsonObject reply = new JsonObject();
			reply.addProperty("method", method);
			reply.add("hash", request.get("hash"));
			try {
				JsonElement result;
				synchronized (MediktorServer.this) {
					sockets.put(externUserId, webSocket);
					result = handle(method, value, externUserId);
				}
				reply.addProperty("result", result == null ? "ko" : "ok");
				reply.add("value", result == null ? JsonNull.INSTANCE : result);
			} catch (RuntimeException e) {
				reply.addProperty("result", "ko");
			}
			webSocket.send(reply.toString());
			synchronized (MediktorServer.this) {
				for (String[] push : pushes) {
					if (sockets.containsKey(push[0])) {
						sockets.get(push[0]).send(push[1]);
					}
				}
				pushes.clear();
			}
		}
	}

	// ---- requests --------------------------------------------------------------------------

	/** The reply value of a request, or null for a request the server refuses. */
	JsonElement handle(String method, JsonObject value, String connectionUser) {
		String language = text(value, "language", "en_EN");
		String user = text(value, "externUserId", connectionUser);
		switch (method) {
			case "serverInfo": return serverInfo(connectionUser);
			case "languageList": return object("languages", data.get("languages"));
			case "localizationList": return localization(language, value.has("sinceDate") ? value.get("sinceDate").getAsLong() : 0L);
			case "specialtyList": return list("specialties", specialties());
			case "sectionList": return sectionList(text(value, "sectionId", null));
			case "productList": return list("products", products());
			case "groupedStatements": return object("categories", new JsonArray());
			case "conclusionList": return list("conclusions", conclusionList());
			case "conclusionDetail": return object("conclusion", conclusion(text(value, "conclusionId", null)));
			case "externUserList": return externUserList(value, connectionUser);
			case "externUser": return externUser(user);
			case "register": return register(value);
			case "login": return login(value, connectionUser);
			// Here deleteAccount, forgotPassword and logout only answer with an empty object. The
			// account stays in accounts with its password and can still sign in, no reset is made,
			// and no token is kept that logout could end.
			case "logout": case "deleteAccount": case "forgotPassword": return new JsonObject();
			case "acceptTerms": case "analytics": case "serviceCheck": case "valuation": case "externUserWriting": return new JsonObject();
			case "payment": return error("PAY01", "Payments are not accepted");
			case "newSession": return newSession(value, user);
			case "nextQuestion": return nextQuestion(value);
			case "revertStatement": return revert(value);
			case "sessionInfo": return sessionJson(session(value));
			case "sessionInfoHtml": return sessionHtml(session(value));
			case "history": case "sessionList": return history(user, value);
			case "autocomplete": return autocomplete(text(value, "text", ""));
			case "relations": return object("relations", groupsOf(connectionUser));
			case "relation": return object("relation", groups.get(text(value, "externUserGroupId", "")));
			case "chatLine": case "chatBot": case "changeProductGroup": return chatLine(value, connectionUser, method.equals("chatBot"));
			case "messages": return messagesReply(value, connectionUser);
			case "message": return message(value, connectionUser);
			default: return null;
		}
	}

	private static String text(JsonObject object, String key, String fallback) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
	}

	private static JsonObject object(String key, JsonElement value) {
		JsonObject object = new JsonObject();
		object.add(key, value == null ? JsonNull.INSTANCE : value);
		return object;
	}

	private JsonObject list(String key, JsonElement value) {
		JsonObject object = object(key, value);
		object.addProperty("lastEdited", started);
		return object;
	}

	private static JsonObject error(String code, String description) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("description", description);
		return object("error", error);
	}

	private JsonObject serverInfo(String externUserId) {
		JsonObject info = new JsonObject();
		info.addProperty("conditionsLastModified", String.valueOf(started));
		info.addProperty("bdLastModified", String.valueOf(started));
		info.addProperty("legalTermsDate", String.valueOf(started));
		info.addProperty("notifiable", true);
		info.addProperty("notifications", true);
		JsonObject account = accountById(externUserId);
		if (account != null) {
			info.add("externUser", publicUser(account));
		} else if (externUserId != null) {
			// A user who has not signed in is known by the device's id.
			JsonObject anonymous = new JsonObject();
			anonymous.addProperty("externUserId", externUserId);
			info.add("externUser", anonymous);
		}
		return info;
	}

	/** The texts of the language asked for, or of the closest one it has (same language, else English). */
	private JsonObject localization(String asked, long sinceDate) {
		JsonObject texts = data.getAsJsonObject("texts");
		String language = "en_EN";
		for (String available : texts.keySet()) {
			if (available.equals(asked) || (!texts.has(asked) && asked.length() >= 2 && available.startsWith(asked.substring(0, 2)))) {
				language = available;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("language", language);
		reply.add("texts", sinceDate >= started ? new JsonObject() : texts.get(language));
		reply.addProperty("lastEdited", started);
		return reply;
	}

	private JsonArray products() {
		JsonArray products = new JsonArray();
		for (JsonElement product : data.getAsJsonArray("products")) {
			JsonObject copy = product.getAsJsonObject().deepCopy();
			copy.addProperty("lastEdited", started);
			copy.addProperty("isDisabled", false);
			products.add(copy);
		}
		return products;
	}

	/** The specialties and the sections, each with the count of specialists in it. */
	private JsonArray specialties() {
		JsonArray all = new JsonArray();
		for (String key : new String[] {"specialties", "sections"}) {
			for (JsonElement specialty : data.getAsJsonArray(key)) {
				JsonObject copy = specialty.getAsJsonObject().deepCopy();
				int count = 0;
				for (JsonElement specialist : data.getAsJsonArray("specialists")) {
					count += intersects(specialist.getAsJsonObject().getAsJsonArray("specialties"), specialtyIds(copy.get("specialtyId"))) ? 1 : 0;
				}
				copy.addProperty("activeExternUserCount", count);
				all.add(copy);
			}
		}
		return all;
	}

	/** The ids of the specialties that a section groups, or the specialty's own id. */
	private JsonArray specialtyIds(JsonElement id) {
		for (JsonElement section : data.getAsJsonArray("sections")) {
			if (section.getAsJsonObject().get("specialtyId").equals(id)) {
				return section.getAsJsonObject().getAsJsonArray("specialties");
			}
		}
		JsonArray own = new JsonArray();
		own.add(id);
		return own;
	}

	/** A section (or a specialty): its specialties, and the products. */
	private JsonObject sectionList(String sectionId) {
		JsonArray ids = sectionId == null ? null : specialtyIds(new com.google.gson.JsonPrimitive(sectionId));
		JsonArray specialties = new JsonArray();
		for (JsonElement specialty : specialties()) {
			if (ids == null || ids.contains(specialty.getAsJsonObject().get("specialtyId"))) {
				specialties.add(specialty);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("specialties", specialties);
		reply.add("products", products());
		return reply;
	}

	private JsonArray conclusionList() {
		JsonArray list = new JsonArray();
		for (JsonElement conclusion : data.getAsJsonArray("conclusions")) {
			list.add(conclusion(conclusion.getAsJsonObject().get("conclusionId").getAsString()));
		}
		return list;
	}

	/** A condition as the library reads it, with the symptoms that point to it. */
	private JsonObject conclusion(String conclusionId) {
		for (JsonElement element : data.getAsJsonArray("conclusions")) {
			JsonObject source = element.getAsJsonObject();
			if (source.get("conclusionId").getAsString().equals(conclusionId)) {
				JsonObject conclusion = new JsonObject();
				conclusion.addProperty("conclusionId", conclusionId);
				conclusion.addProperty("description", source.get("description").getAsString());
				conclusion.addProperty("descriptionGeneral", source.get("recommendation").getAsString());
				conclusion.addProperty("hasDescriptionExtended", source.has("descriptionExtended"));
				conclusion.add("descriptionExtended", source.get("descriptionExtended"));
				conclusion.addProperty("urgencyEnum", source.get("urgency").getAsInt());
				conclusion.addProperty("lastEdited", started);
				conclusion.add("specialties", source.get("specialties"));
				JsonArray signs = new JsonArray();
				for (Map.Entry<String, JsonElement> symptom : source.getAsJsonObject("symptoms").entrySet()) {
					JsonObject sign = new JsonObject();
					sign.addProperty("statementId", symptom.getKey());
					sign.addProperty("description", symptoms.get(symptom.getKey()).get("description").getAsString());
					sign.addProperty("positiveProbability", symptom.getValue().getAsDouble());
					signs.add(sign);
				}
				conclusion.add("symptomsOrSigns", signs);
				return conclusion;
			}
		}
		return null;
	}

	/** The specialists that the filters ask for, or the users this one shares a chat with (relations). */
	private JsonObject externUserList(JsonObject value, String externUserId) {
		JsonArray found = new JsonArray();
		if (value.has("relations")) {
			for (JsonElement group : groupsOf(externUserId)) {
				for (JsonElement member : group.getAsJsonObject().getAsJsonArray("externUserGroupMembers")) {
					String other = member.getAsJsonObject().get("externUserId").getAsString();
					if (!other.equals(externUserId) && !found.contains(externUser(other))) {
						found.add(externUser(other));
					}
				}
			}
			return object("externUsers", found);
		}
		JsonArray wanted = value.has("specialties") && value.get("specialties").isJsonArray() ? value.getAsJsonArray("specialties") : null;
		JsonArray obligatory = value.has("obligatoryCategories") && value.get("obligatoryCategories").isJsonArray() ? value.getAsJsonArray("obligatoryCategories") : new JsonArray();
		for (JsonElement specialist : data.getAsJsonArray("specialists")) {
			JsonArray own = specialist.getAsJsonObject().getAsJsonArray("specialties");
			boolean inCategories = true;
			for (JsonElement category : obligatory) {
				inCategories &= intersects(own, specialtyIds(category));
			}
			if (inCategories && (wanted == null || wanted.size() == 0 || intersects(own, wanted))) {
				found.add(specialist(specialist.getAsJsonObject()));
			}
		}
		JsonObject reply = object("externUsers", found);
		reply.addProperty("totalCount", found.size());
		return reply;
	}

	private static boolean intersects(JsonArray first, JsonArray second) {
		for (JsonElement element : first) {
			if (second.contains(element)) {
				return true;
			}
		}
		return false;
	}

	/** A specialist as the library reads it: the specialties as objects. */
	private JsonObject specialist(JsonObject source) {
		JsonObject user = source.deepCopy();
		JsonArray specialties = new JsonArray();
		for (JsonElement id : source.getAsJsonArray("specialties")) {
			for (JsonElement specialty : data.getAsJsonArray("specialties")) {
				if (specialty.getAsJsonObject().get("specialtyId").equals(id)) {
					specialties.add(specialty);
				}
			}
		}
		user.add("specialties", specialties);
		return user;
	}

	private JsonElement externUser(String externUserId) {
		JsonObject account = accountById(externUserId);
		if (account != null) {
			return publicUser(account);
		}
		for (JsonElement specialist : data.getAsJsonArray("specialists")) {
			if (specialist.getAsJsonObject().get("externUserId").getAsString().equals(externUserId)) {
				return specialist(specialist.getAsJsonObject());
			}
		}
		JsonObject anonymous = new JsonObject();
		anonymous.addProperty("externUserId", externUserId);
		if (CHATBOT.equals(externUserId)) {
			anonymous.addProperty("name", "Health assistant");
			anonymous.addProperty("partner", true);
		}
		return anonymous;
	}

	// ---- accounts ----------------------------------------------------------------------------

	private JsonObject accountById(String externUserId) {
		for (JsonObject account : accounts.values()) {
			if (account.get("externUserId").getAsString().equals(externUserId)) {
				return account;
			}
		}
		return null;
	}

	private static JsonObject publicUser(JsonObject account) {
		JsonObject user = new JsonObject();
		user.add("externUserId", account.get("externUserId"));
		user.add("username", account.get("username"));
		user.add("name", account.get("username"));
		user.addProperty("legalTermsDate", account.get("created").getAsString());
		return user;
	}

	private JsonObject register(JsonObject value) {
		String username = text(value, "username", "").toLowerCase(Locale.ROOT);
		String password = text(value, "password", null);
		if (username.isEmpty() || password == null) {
			return error("REG01", "A user name and a password are needed");
		}
		if (accounts.containsKey(username)) {
			return error("REG02", "This user name is taken");
		}
		JsonObject account = new JsonObject();
		account.addProperty("externUserId", UUID.randomUUID().toString());
		account.addProperty("username", username);
		account.addProperty("password", password);
		account.addProperty("created", String.valueOf(System.currentTimeMillis()));
		accounts.put(username, account);
		return signedIn(account);
	}

	/** Signs in an account; without a user name, the device goes on without one (its own id). */
	private JsonObject login(JsonObject value, String deviceUser) {
		if (text(value, "username", "").isEmpty()) {
			JsonObject reply = new JsonObject();
			JsonObject anonymous = new JsonObject();
			anonymous.addProperty("externUserId", deviceUser);
			reply.add("externUser", anonymous);
			return reply;
		}
		JsonObject account = accounts.get(text(value, "username", "").toLowerCase(Locale.ROOT));
		if (account == null || !account.get("password").getAsString().equals(text(value, "password", null))) {
			return error("LOG01", "Wrong user name or password");
		}
		return signedIn(account);
	}

	private static JsonObject signedIn(JsonObject account) {
		JsonObject reply = new JsonObject();
		reply.addProperty("authToken", UUID.randomUUID().toString());
		reply.add("externUser", publicUser(account));
		return reply;
	}

	// ---- the symptom check ------------------------------------------------------------------

	private Session session(JsonObject value) {
		Session session = sessions.get(text(value, "sessionId", ""));
		if (session == null) {
			throw new IllegalArgumentException("no such session");
		}
		return session;
	}

	private JsonObject newSession(JsonObject value, String externUserId) {
		Session session = new Session();
		session.sessionId = UUID.randomUUID().toString();
		session.externUserId = externUserId;
		session.reason = text(value, "reason", "");
		session.date = System.currentTimeMillis();
		session.recognised.addAll(recognise(session.reason));
		if (session.recognised.isEmpty()) {
			return error("SES01", "No symptom was recognised. Try other words.");
		}
		for (String statementId : session.recognised) {
			session.answers.put(statementId, 1d);
		}
		session.validating = value.has("inputValidation") && value.get("inputValidation").getAsBoolean();
		sessions.put(session.sessionId, session);
		return sessionJson(session);
	}

	private JsonObject nextQuestion(JsonObject value) {
		Session session = session(value);
		JsonArray answers = value.has("answers") && value.get("answers").isJsonArray() ? value.getAsJsonArray("answers") : new JsonArray();
		for (JsonElement element : answers) {
			JsonObject answer = element.getAsJsonObject();
			String statementId = text(answer, "statementId", null);
			if (statementId != null && symptoms.containsKey(statementId) && answer.has("response")) {
				session.answers.remove(statementId);
				session.answers.put(statementId, weight(answer.get("response").getAsInt()));
			}
		}
		session.validating = value.has("inputValidation") && value.get("inputValidation").getAsBoolean();
		return sessionJson(session);
	}

	/** How strongly an answer says the symptom is there: yes 1, probably 0.75, unknown none. */
	private static Double weight(int response) {
		switch (response) {
			case 1: return 1d;
			case 2: return 0.75;
			case -2: return 0.25;
			case -1: return 0d;
			default: return null;
		}
	}

	private JsonObject revert(JsonObject value) {
		Session session = session(value);
		List<String> order = new ArrayList<>(session.answers.keySet());
		for (int i = order.size() - 1; i >= 0; i--) {
			if (!session.recognised.contains(order.get(i))) {
				session.answers.remove(order.get(i));
				break;
			}
		}
		return sessionJson(session);
	}

	/** The symptoms whose words the text contains. */
	List<String> recognise(String text) {
		String lower = text.toLowerCase(Locale.ROOT);
		List<String> found = new ArrayList<>();
		for (JsonObject symptom : symptoms.values()) {
			for (JsonElement word : symptom.getAsJsonArray("words")) {
				if (lower.contains(word.getAsString())) {
					found.add(symptom.get("statementId").getAsString());
					break;
				}
			}
		}
		return found;
	}

	/** Each condition's probability given the answers (the unknown ones left out), highest first. */
	LinkedHashMap<String, Double> likelihoods(Session session) {
		Map<String, Double> scores = new HashMap<>();
		double total = 0;
		for (JsonElement element : data.getAsJsonArray("conclusions")) {
			JsonObject conclusion = element.getAsJsonObject();
			double score = conclusion.get("prior").getAsDouble();
			for (Map.Entry<String, Double> answer : session.answers.entrySet()) {
				if (answer.getValue() != null) {
					double p = probability(conclusion, answer.getKey());
					score *= answer.getValue() * p + (1 - answer.getValue()) * (1 - p);
				}
			}
			scores.put(conclusion.get("conclusionId").getAsString(), score);
			total += score;
		}
		List<Map.Entry<String, Double>> ordered = new ArrayList<>(scores.entrySet());
		ordered.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
		LinkedHashMap<String, Double> result = new LinkedHashMap<>();
		for (Map.Entry<String, Double> entry : ordered) {
			result.put(entry.getKey(), total > 0 ? entry.getValue() / total : 0);
		}
		return result;
	}

	private static double probability(JsonObject conclusion, String statementId) {
		JsonObject given = conclusion.getAsJsonObject("symptoms");
		return given.has(statementId) ? given.get(statementId).getAsDouble() : ABSENT_SYMPTOM;
	}

	private JsonObject conclusionSource(String conclusionId) {
		for (JsonElement element : data.getAsJsonArray("conclusions")) {
			if (element.getAsJsonObject().get("conclusionId").getAsString().equals(conclusionId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * The question to ask next: of the symptoms not answered, the one whose presence differs most
	 * between the likely conditions (weighted by how likely each is); none when the answers are
	 * enough, the top condition is certain enough, or no symptom tells them apart.
	 */
	String nextStatement(Session session, LinkedHashMap<String, Double> likelihoods) {
		int asked = session.answers.size() - session.recognised.size();
		if (asked >= MAX_QUESTIONS || likelihoods.values().iterator().next() >= ENOUGH_CERTAINTY) {
			return null;
		}
		String best = null;
		double bestSpread = 0.1;
		for (String statementId : symptoms.keySet()) {
			if (session.answers.containsKey(statementId)) {
				continue;
			}
			double mean = 0;
			for (Map.Entry<String, Double> entry : likelihoods.entrySet()) {
				mean += entry.getValue() * probability(conclusionSource(entry.getKey()), statementId);
			}
			double spread = 0;
			for (Map.Entry<String, Double> entry : likelihoods.entrySet()) {
				spread += entry.getValue() * Math.abs(probability(conclusionSource(entry.getKey()), statementId) - mean);
			}
			if (spread > bestSpread) {
				bestSpread = spread;
				best = statementId;
			}
		}
		return best;
	}

	private JsonObject statement(String statementId) {
		JsonObject statement = new JsonObject();
		statement.addProperty("statementId", statementId);
		statement.addProperty("description", symptoms.get(statementId).get("description").getAsString());
		statement.addProperty("questionType", 0);
		return statement;
	}

	/** The session as the library reads it: its phase, and its next question or its result. */
	JsonObject sessionJson(Session session) {
		JsonObject json = new JsonObject();
		json.addProperty("sessionId", session.sessionId);
		json.addProperty("reason", session.reason);
		json.addProperty("date", session.date);
		JsonArray recognition = new JsonArray();
		for (String statementId : session.recognised) {
			JsonObject response = new JsonObject();
			response.add("statement", statement(statementId));
			response.addProperty("response", 1);
			response.addProperty("responseType", "answer");
			response.addProperty("answerSource", 0);
			recognition.add(response);
		}
		json.add("inputRecognition", recognition);
		LinkedHashMap<String, Double> likelihoods = likelihoods(session);
		if (session.validating) {
			// Validation: the recognised symptoms, and others the likely conditions bring.
			JsonArray recommendation = new JsonArray();
			JsonObject top = conclusionSource(likelihoods.keySet().iterator().next());
			for (String statementId : top.getAsJsonObject("symptoms").keySet()) {
				if (!session.answers.containsKey(statementId) && recommendation.size() < 3) {
					recommendation.add(statement(statementId));
				}
			}
			json.add("inputRecommendation", recommendation);
			JsonObject confirm = new JsonObject();
			confirm.addProperty("statementId", "confirm_symptoms");
			confirm.addProperty("description", "Are these your symptoms?");
			confirm.addProperty("questionType", 1);
			json.add("nextStatement", confirm);
			json.addProperty("phase", 0);
			json.addProperty("subPhase", 1);
			json.addProperty("finalizationPercentage", 0);
			return json;
		}
		String next = nextStatement(session, likelihoods);
		int asked = session.answers.size() - session.recognised.size();
		if (next != null) {
			json.add("nextStatement", statement(next));
			json.addProperty("phase", 0);
			json.addProperty("subPhase", 2);
			json.addProperty("finalizationPercentage", Math.min(95, asked * 100 / MAX_QUESTIONS));
			return json;
		}
		json.addProperty("phase", 1);
		json.addProperty("subPhase", 255);
		json.addProperty("finalizationPercentage", 100);
		json.add("sessionConclusions", conclusions(likelihoods));
		return json;
	}

	private JsonObject conclusions(LinkedHashMap<String, Double> likelihoods) {
		JsonArray list = new JsonArray();
		int urgency = 0;
		String recommendation = null;
		List<String> specialtyNames = new ArrayList<>();
		for (Map.Entry<String, Double> entry : likelihoods.entrySet()) {
			JsonObject source = conclusionSource(entry.getKey());
			int percentage = (int) Math.round(entry.getValue() * 100);
			if (percentage < 1) {
				continue;
			}
			JsonObject conclusion = new JsonObject();
			conclusion.addProperty("conclusionId", entry.getKey());
			conclusion.addProperty("description", source.get("description").getAsString());
			conclusion.addProperty("percentage", percentage);
			conclusion.addProperty("urgencyEnum", source.get("urgency").getAsInt());
			conclusion.add("specialties", source.get("specialties"));
			list.add(conclusion);
			if (recommendation == null) {
				recommendation = source.get("recommendation").getAsString();
			}
			if (percentage >= 20) {
				urgency = Math.max(urgency, source.get("urgency").getAsInt());
				for (JsonElement name : source.getAsJsonArray("specialties")) {
					specialtyNames.add(name.getAsString());
				}
			}
		}
		JsonObject result = object("conclusions", list);
		result.addProperty("recommendation", recommendation);
		result.addProperty("urgency", urgency);
		result.addProperty("summarySize", 3);
		JsonArray specialists = new JsonArray();
		JsonObject bySpecialty = new JsonObject();
		for (JsonElement specialty : data.getAsJsonArray("specialties")) {
			String name = specialty.getAsJsonObject().get("name").getAsString();
			if (!specialtyNames.contains(name)) {
				continue;
			}
			JsonArray ofSpecialty = new JsonArray();
			for (JsonElement specialist : data.getAsJsonArray("specialists")) {
				if (specialist.getAsJsonObject().getAsJsonArray("specialties").contains(specialty.getAsJsonObject().get("specialtyId"))) {
					JsonObject user = specialist(specialist.getAsJsonObject());
					ofSpecialty.add(user);
					if (!specialists.contains(user)) {
						specialists.add(user);
					}
				}
			}
			bySpecialty.add(specialty.getAsJsonObject().get("specialtyId").getAsString(), ofSpecialty);
		}
		result.add("externUsers", specialists);
		result.add("externUsersBySpecialty", bySpecialty);
		return result;
	}

	/** The brief: the reason, the urgency, the answers and the conditions, with the session's fields. */
	private JsonObject sessionHtml(Session session) {
		int urgency = conclusions(likelihoods(session)).get("urgency").getAsInt();
		StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(session.reason)).append("</h1><p>")
				.append(new String[] {"Low", "Medium", "High"}[urgency]).append(" urgency</p><ul>");
		for (Map.Entry<String, Double> answer : session.answers.entrySet()) {
			if (answer.getValue() != null) {
				html.append("<li>").append(escape(symptoms.get(answer.getKey()).get("description").getAsString()))
						.append(answer.getValue() >= 0.5 ? ": yes" : ": no").append("</li>");
			}
		}
		html.append("</ul><ol>");
		for (Map.Entry<String, Double> entry : likelihoods(session).entrySet()) {
			html.append("<li>").append(escape(conclusionSource(entry.getKey()).get("description").getAsString()))
					.append(" (").append(Math.round(entry.getValue() * 100)).append("%)</li>");
		}
		html.append("</ol></body></html>");
		JsonObject reply = sessionJson(session);
		reply.addProperty("sessionInfoHtml", html.toString());
		return reply;
	}

	/** The session's report as a one-page PDF: the reason, the answers and the conditions. */
	private byte[] sessionPdf(Session session) {
		List<String> lines = new ArrayList<>();
		lines.add("Symptom check: " + session.reason);
		for (Map.Entry<String, Double> answer : session.answers.entrySet()) {
			if (answer.getValue() != null) {
				lines.add(symptoms.get(answer.getKey()).get("description").getAsString() + (answer.getValue() >= 0.5 ? ": yes" : ": no"));
			}
		}
		for (Map.Entry<String, Double> entry : likelihoods(session).entrySet()) {
			lines.add(conclusionSource(entry.getKey()).get("description").getAsString() + " " + Math.round(entry.getValue() * 100) + "%");
		}
		StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
		for (String line : lines) {
			content.append('(').append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
					.replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		}
		content.append("ET");
		String[] objects = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
			"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"
		};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int table = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(table).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private JsonObject history(String externUserId, JsonObject value) {
		int offset = value.has("offset") ? value.get("offset").getAsInt() : 0;
		int count = value.has("count") && value.get("count").getAsInt() > 0 ? value.get("count").getAsInt() : Integer.MAX_VALUE;
		List<Session> own = new ArrayList<>();
		for (Session session : sessions.values()) {
			if (session.externUserId != null && session.externUserId.equals(externUserId)) {
				own.add(session);
			}
		}
		Collections.reverse(own);
		JsonArray page = new JsonArray();
		for (int i = offset; i < own.size() && page.size() < count; i++) {
			page.add(sessionJson(own.get(i)));
		}
		return object("sessions", page);
	}

	/** The symptoms whose words complete the last word typed. */
	private JsonObject autocomplete(String text) {
		String lower = text.toLowerCase(Locale.ROOT);
		int begin = lower.lastIndexOf(' ') + 1;
		String typed = lower.substring(begin);
		JsonArray words = new JsonArray();
		if (!typed.isEmpty()) {
			for (JsonObject symptom : symptoms.values()) {
				for (JsonElement word : symptom.getAsJsonArray("words")) {
					if (word.getAsString().startsWith(typed)) {
						JsonObject completion = new JsonObject();
						completion.add("word", word);
						completion.addProperty("innerIndexBegin", typed.length());
						words.add(completion);
					}
				}
			}
		}
		JsonObject reply = object("words", words);
		reply.addProperty("indexBegin", begin);
		reply.addProperty("indexEnd", text.length());
		return reply;
	}

	// ---- chat --------------------------------------------------------------------------------

	private JsonArray groupsOf(String externUserId) {
		JsonArray found = new JsonArray();
		for (JsonObject group : groups.values()) {
			for (JsonElement member : group.getAsJsonArray("externUserGroupMembers")) {
				if (member.getAsJsonObject().get("externUserId").getAsString().equals(externUserId)) {
					found.add(group);
					break;
				}
			}
		}
		return found;
	}

	private JsonObject chatLine(JsonObject value, String externUserId, boolean chatbot) {
		String other = text(value, "externUserId", "doc-1");
		JsonObject group = new JsonObject();
		group.addProperty("externUserGroupId", UUID.randomUUID().toString());
		group.addProperty("productId", text(value, "productId", "1"));
		group.addProperty("groupStatus", 0);
		group.addProperty("date", System.currentTimeMillis());
		group.addProperty("lastEdited", System.currentTimeMillis());
		group.addProperty("isChatbot", chatbot);
		JsonArray members = new JsonArray();
		members.add(member(externUserId, 0));
		members.add(member(other, 1));
		group.add("externUserGroupMembers", members);
		groups.put(group.get("externUserGroupId").getAsString(), group);
		JsonObject reply = object("externUserGroup", group);
		reply.add("externUser", externUser(other));
		return reply;
	}

	private JsonObject member(String externUserId, int role) {
		JsonObject member = new JsonObject();
		member.addProperty("externUserId", externUserId);
		member.addProperty("role", role);
		member.add("externUser", externUser(externUserId));
		return member;
	}

	private JsonObject message(JsonObject value, String externUserId) {
		JsonObject stored = null;
		for (JsonObject message : messages) {
			if (message.get("localId").getAsString().equals(text(value, "localId", ""))) {
				stored = message;
			}
		}
		if (stored == null) {
			stored = value.deepCopy();
			stored.addProperty("messageId", UUID.randomUUID().toString());
			stored.addProperty("sourceId", externUserId);
			stored.addProperty("orderDate", clock());
			messages.add(stored);
			JsonObject group = groups.get(text(stored, "externUserGroupId", ""));
			if (group != null && group.get("isChatbot").getAsBoolean()) {
				botHears(group, stored, externUserId);
			}
		} else {
			for (String key : new String[] {"read", "received"}) {
				if (value.has(key)) {
					stored.add(key, value.get(key));
				}
			}
		}
		return stored;
	}

	private JsonObject messagesReply(JsonObject value, String externUserId) {
		String groupId = text(value, "externUserGroupId", null);
		long since = value.has("sinceDate") ? value.get("sinceDate").getAsLong() : 0L;
		JsonArray found = new JsonArray();
		List<JsonObject> newestFirst = new ArrayList<>(messages);
		Collections.reverse(newestFirst);
		int offset = value.has("offset") ? value.get("offset").getAsInt() : 0;
		int count = value.has("count") && value.get("count").getAsInt() > 0 ? value.get("count").getAsInt() : Integer.MAX_VALUE;
		int skipped = 0;
		for (JsonObject message : newestFirst) {
			String messageGroup = text(message, "externUserGroupId", "");
			boolean mine = groups.containsKey(messageGroup) && groupsOf(externUserId).contains(groups.get(messageGroup));
			if (groupId != null ? messageGroup.equals(groupId) : mine && message.get("orderDate").getAsLong() > since) {
				if (skipped++ >= offset && found.size() < count) {
					found.add(message);
				}
			}
		}
		JsonObject reply = object("messages", found);
		reply.addProperty("lastEdited", System.currentTimeMillis());
		return reply;
	}

	// ---- the chat bot ------------------------------------------------------------------------

	/** A time after every one given before, so that messages keep the order they came in. */
	private long clock() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	/** The bot's answer to the user's message in its group: the check that it runs there goes on. */
	private void botHears(JsonObject group, JsonObject heard, String user) {
		String groupId = group.get("externUserGroupId").getAsString();
		String body = text(heard, "body", "");
		Session check = botChecks.get(groupId);
		JsonObject value = new JsonObject();
		value.addProperty("sessionId", check == null ? null : check.sessionId);
		switch (heard.get("type").getAsInt()) {
			case 0: // CHAT: the complaint, when no check runs
				if (check == null) {
					value.addProperty("reason", body);
					JsonObject started = newSession(value, user);
					if (started.has("error")) {
						botSays(groupId, 0, started.getAsJsonObject("error").get("description").getAsString());
						return;
					}
					botChecks.put(groupId, sessions.get(started.get("sessionId").getAsString()));
					botAsks(groupId, started);
				}
				return;
			case 8: case 9: // STATEMENT_RESPONSE(_HIDDEN)
				if (check != null) {
					value.add("answers", JsonParser.parseString(body).getAsJsonObject().get("responseList"));
					botAsks(groupId, nextQuestion(value));
				}
				return;
			case 12: // RELATION: a chat line with the specialist picked
				JsonObject relation = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("relation");
				for (JsonElement member : relation.getAsJsonArray("externUserGroupMembers")) {
					String specialist = member.getAsJsonObject().get("externUserId").getAsString();
					boolean shared = false;
					for (JsonElement line : groupsOf(user)) {
						shared |= !line.getAsJsonObject().get("isChatbot").getAsBoolean() && groupsOf(specialist).contains(line);
					}
					if (!shared) {
						value.addProperty("externUserId", specialist);
						value.add("productId", relation.get("productId"));
						chatLine(value, user, false);
					}
				}
				return;
			case 14: // CHATBOT_COMMAND
				if ("RESTART".equals(body)) {
					botChecks.remove(groupId);
					botSays(groupId, 0, "Let us start again: what brings you here?");
				} else if ("REVERT".equals(body) && check != null) {
					botAsks(groupId, revert(value));
				}
				return;
			default:
		}
	}

	/** The session's next question; or, when none is left, its result and the specialists for it. */
	private void botAsks(String groupId, JsonObject session) {
		if (session.has("nextStatement")) {
			// A yes/no question: no inner statements (answers) to choose from.
			session.getAsJsonObject("nextStatement").add("innerStatementList", new JsonArray());
			botSays(groupId, 7, session.get("nextStatement").toString());
			return;
		}
		JsonObject result = session.getAsJsonObject("sessionConclusions");
		JsonArray conclusions = result.getAsJsonArray("conclusions");
		StringBuilder text = new StringBuilder(new String[] {"Low", "Medium", "High"}[result.get("urgency").getAsInt()]).append(" urgency.");
		for (int i = 0; i < Math.min(3, conclusions.size()); i++) {
			JsonObject conclusion = conclusions.get(i).getAsJsonObject();
			text.append(i == 0 ? " " : ", ").append(conclusion.get("description").getAsString())
					.append(" (").append(conclusion.get("percentage").getAsInt()).append("%)");
		}
		botSays(groupId, 0, text.toString());
		JsonElement specialtyName = conclusions.get(0).getAsJsonObject().getAsJsonArray("specialties").get(0);
		JsonArray specialists = new JsonArray();
		for (JsonElement specialty : data.getAsJsonArray("specialties")) {
			if (specialty.getAsJsonObject().get("name").equals(specialtyName)) {
				JsonObject wanted = object("specialties", new JsonArray());
				wanted.getAsJsonArray("specialties").add(specialty.getAsJsonObject().get("specialtyId"));
				for (JsonElement specialist : externUserList(wanted, null).getAsJsonArray("externUsers")) {
					JsonObject product = data.getAsJsonArray("products").get(0).getAsJsonObject().deepCopy();
					product.add("externUserId", specialist.getAsJsonObject().get("externUserId"));
					product.add("productName", product.get("name"));
					specialist.getAsJsonObject().add("externUserProducts", new JsonArray());
					specialist.getAsJsonObject().getAsJsonArray("externUserProducts").add(product);
					specialists.add(specialist);
				}
			}
		}
		botSays(groupId, 11, object("externUsers", specialists).toString());
	}

	/** A message of the bot: kept among the group's messages and pushed to its other members. */
	private void botSays(String groupId, int type, String body) {
		JsonObject message = new JsonObject();
		message.addProperty("messageId", UUID.randomUUID().toString());
		message.addProperty("localId", UUID.randomUUID().toString());
		message.addProperty("externUserGroupId", groupId);
		message.addProperty("sourceId", CHATBOT);
		message.addProperty("type", type);
		message.addProperty("body", body);
		message.addProperty("date", clock());
		message.add("orderDate", message.get("date"));
		messages.add(message);
		JsonObject push = object("value", message);
		push.addProperty("method", "message");
		for (JsonElement member : groups.get(groupId).getAsJsonArray("externUserGroupMembers")) {
			pushes.add(new String[] {member.getAsJsonObject().get("externUserId").getAsString(), push.toString()});
		}
	}
}
