/*
 * Holds the method names that requests and replies carry on the WebSocket, as string constants.
 * WebServiceDAO passes one of them with each request it sends, so the string, not the constant's
 * name, is what goes over the wire; changing a value changes what the server receives and what
 * replies are matched against. The class only holds constants and cannot be created.
 */
package com.zenrolia.mediktor.lib.data.external;

/**
 * The method name of each request on the WebSocket. Replies carry the same name, which the bus
 * hands on as the notification type. serverInfo, message, relation, chatLine, externUserStatus and
 * valuation are also pushed by the server without a request.
 */
public final class WebServiceType {

	/**
	 * Private so the class is never instantiated.
	 */
	private WebServiceType() {
	}

	/**
	 * Sent with an empty JSON object by doRequestServerInfo.
	 */
	public static final String WEBSERVICE_SERVER_INFO = "serverInfo";
	public static final String WEBSERVICE_LOGIN = "login";
	public static final String WEBSERVICE_REGISTER = "register";
	public static final String WEBSERVICE_LOGOUT = "logout";
	public static final String WEBSERVICE_FORGOT_PASSWORD = "forgotPassword";
	public static final String WEBSERVICE_DELETE_ACCOUNT = "deleteAccount";
	public static final String WEBSERVICE_ACCEPT_TERMS = "acceptTerms";
	public static final String WEBSERVICE_ANALYTICS = "analytics";
	public static final String WEBSERVICE_SERVICE_CHECK = "serviceCheck";
	public static final String WEBSERVICE_LANGUAGE_LIST = "languageList";
	public static final String WEBSERVICE_LOCALIZATION_LIST = "localizationList";
	/**
	 * Sent by doRequestSpecialtyList with the list's own request JSON; SpecialtyBO stores the
	 * reply.
	 */
	public static final String WEBSERVICE_SPECIALTY_LIST = "specialtyList";
	/**
	 * Sent by SpecialtyBO.doGetSectionList with the section's own request JSON.
	 */
	public static final String WEBSERVICE_SECTION_LIST = "sectionList";
	public static final String WEBSERVICE_PRODUCT_LIST = "productList";
	public static final String WEBSERVICE_GROUPED_STATEMENTS = "groupedStatements";
	public static final String WEBSERVICE_EXTERNUSER = "externUser";
	public static final String WEBSERVICE_EXTERNUSER_LIST = "externUserList";
	public static final String WEBSERVICE_EXTERNUSER_RELATION = "externUserRelation";
	public static final String WEBSERVICE_EXTERNUSER_VALIDATION = "externUserValidation";
	public static final String WEBSERVICE_EXTERNUSER_PRODUCT = "externUserProduct";
	public static final String WEBSERVICE_EXTERNUSER_WRITING = "externUserWriting";
	public static final String WEBSERVICE_EXTERNUSER_STATUS = "externUserStatus";
	public static final String WEBSERVICE_VALUATION = "valuation";
	/**
	 * Sent with the group id as the only parameter.
	 */
	public static final String WEBSERVICE_RELATION = "relation";
	public static final String WEBSERVICE_RELATIONS = "relations";
	/**
	 * Sent with the group's JSON plus a role value.
	 */
	public static final String WEBSERVICE_CHANGE_PRODUCT_GROUP = "changeProductGroup";
	public static final String WEBSERVICE_CHAT_LINE = "chatLine";
	public static final String WEBSERVICE_CHAT_BOT = "chatBot";
	public static final String WEBSERVICE_MESSAGE = "message";
	public static final String WEBSERVICE_MESSAGES = "messages";
	public static final String WEBSERVICE_PAYMENT = "payment";
	public static final String WEBSERVICE_NEW_SESSION = "newSession";
	public static final String WEBSERVICE_SIGUIENTE_PREGUNTA = "nextQuestion";
	public static final String WEBSERVICE_REVERTSTATEMENT = "revertStatement";
	public static final String WEBSERVICE_SESSION_INFO = "sessionInfo";
	public static final String WEBSERVICE_SESSION_INFO_HTML = "sessionInfoHtml";
	public static final String WEBSERVICE_SESSION_LIST = "sessionList";
	public static final String WEBSERVICE_HISTORY = "history";
	public static final String WEBSERVICE_AUTOCOMPLETE = "autocomplete";
	/**
	 * Sent with the request JSON plus a sinceDate, when there is one.
	 */
	public static final String WEBSERVICE_CONCLUSION_LIST = "conclusionList";
	public static final String WEBSERVICE_CONCLUSION_DETAIL = "conclusionDetail";
}
