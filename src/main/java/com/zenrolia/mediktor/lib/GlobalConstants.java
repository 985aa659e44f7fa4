/*
 * Holds fixed settings and builds server addresses from the environment chosen in the app
 * configuration. Each URL builder joins a protocol, a host and a port, each picked by its own
 * switch on that environment, with a fixed path and query text. The environment lookups fall back
 * to PRO when the app instance, its config manager or its environment is null, so they work before
 * setup. The builders that read language, screen metrics, auth data or the user id need the app
 * instance ready.
 */
package com.zenrolia.mediktor.lib;

import android.Manifest;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenrolia.mediktor.lib.business.ConfigurationBO;
import com.zenrolia.mediktor.lib.enums.EnvironmentEnum;

import java.util.Date;

public class GlobalConstants
{
	public static final String[] requiredPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * Pairs by index with requiredPermissions, so the location permission maps to request code
	 * GPS_PERM (103). Keep both arrays the same length and order.
	 */
	public static final Integer[] requiredPermissionsId = {GlobalConstants.GPS_PERM};
	public static final String DEBUG_TAG = "Mediktor";
	public static final String CHATBOT_ID = "mediktorChatbotId";
	public static final String API_VERSION = "4.0.4";

	//MISC THINGS
	public final static int MIN_LENGTH_PASSWORD = 6;

	public static final int WS_RETRIES = 3;
	public static final int CONNECTION_TIMEOUT = 10 * 1000;
	public static final int CONNECTION_SOCKET_TIMEOUT = 10 * 1000;
	public static final String SERVICE_TICKET_PRODUCT_ID = "SERVICE_TICKET";
	/**
	 * Computed once, when the class loads, so it keeps whatever environment was set at that
	 * moment; if the config is not ready yet it falls back to PRO. getWsPeerconnectionUrl
	 * recomputes the address on every call.
	 */
	private static final String WS_PEERCONNECTION_URL = getWsPeerconnectionBaseUrl() + getWsPeerConectionPath();
	public static final int WS_ERROR = -1;

	//WEB PAGES
	public static final String WS_LEGAL_URL = "https://www.healthapp.example/cmd/";
	public static final String WS_RESOURCES_URL = "https://www.healthapp.example/support/";

	public static final String WS_RTC_PATH = "/rtc/index.html";

	public static final int GPS_PERM = 103;

	public static final String MEDIKTOR_REALM = "Mediktor Services";

	public static final String ANDROID_SERVICES_CLIENT_ID = "";

	/**
	 * Passes 0 as the resolution.
	 */
	public static String MEDIA_URL(final String mediaURL)
	{
		return MEDIA_URL(mediaURL, 0);
	}

	/**
	 * Appends device query parameters, each starting with "&", so mediaURL must already hold a
	 * query string. For example, a 1080x1920 screen with density 2.625 and resolution 0 appends
	 * "&deviceType=ANDROID&height=1920&width=1080&density=2.625&rs=0".
	 */
	public static String MEDIA_URL(final String mediaURL, final int mediaResolution)
	{
		final DisplayMetrics metrics = MediktorCoreApp.getInstance().getAppContext().getResources().getDisplayMetrics();
		final int screenWidth = metrics.widthPixels;
		final int screenHeight = metrics.heightPixels;
		final float pixelDensity = metrics.density;

		final String mediaUrl = mediaURL +
				"&deviceType=ANDROID" +
				"&height=" + screenHeight +
				"&width=" + screenWidth +
				"&density=" + pixelDensity +
				"&rs=" + mediaResolution;

		return mediaUrl;
	}

	/**
	 * Adds the size after the device parameters, as "&s=<size>".
	 */
	public static String MEDIA_URL(final String mediaURL, final int mediaResolution, final int size)
	{
		return MEDIA_URL(mediaURL, mediaResolution) + "&s=" + size;
	}

	/**
	 * The time parameter is the current time in milliseconds, so each call returns a different
	 * URL; the page name carries the server language.
	 */
	public static String DOCTOR_REMOTE_BUY_HELP_URL()
	{
		final String buyUrl = "https://www.healthapp.example/support/prebuy/index_" +
				MediktorCoreApp.getInstance().getServerInfo().getLanguage() +
				".htm?time=" + new Date().getTime();

		return buyUrl;
	}

	public static String CONDICIONES_LEGALES_URL()
	{
		return "https://www.healthapp.example/cmd/legalTerms?lang=" + MediktorCoreApp.getInstance().getServerInfo().getLanguage() + "&isAppContent=1";
	}

	public static String WORKWITHUS_URL()
	{
		return "https://www.healthapp.example/support/workwithus/index_" +
				MediktorCoreApp.getInstance().getServerInfo().getLanguage() +
				".htm?time=" + new Date().getTime();
	}

	public static String ABOUT_URL()
	{
		return "https://www.healthapp.example/support/about/about_" +
				MediktorCoreApp.getInstance().getServerInfo().getLanguage() +
				".html?time=" + new Date().getTime();
	}

	public static String getWsUsr()
	{
		return MediktorCoreApp.getInstance().getAppConfigManager().getWsUsr();
	}

	public static String getWsPwd()
	{
		return MediktorCoreApp.getInstance().getAppConfigManager().getWsPwd();
	}

	public static String getGoogleLoginId()
	{
		return MediktorCoreApp.getInstance().getAppConfigManager().getGoogleLoginId();
	}

	/**
	 * Any environment not listed, PRO included, falls through to the default host after the
	 * switch. LOCAL reads its host from EnvironmentEnum.
	 */
	private static String getWsHost()
	{
		EnvironmentEnum ee = EnvironmentEnum.PRO;
		if (MediktorCoreApp.getInstance() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment() != null)
		{
			ee = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment();
		}

		switch (ee)
		{
			case LOCAL_ROGER:
				return "192.168.139.69";
			case LOCAL_DANI:
				return "192.168.139.11";
			case LOCAL_RANDOM:
				return "192.168.1.139";
			case AMAZON_WS:
				return "ec2.healthapp.example";
			case DEV_LOCAL:
				return "192.168.1.92";
			case DEV:
				return "dev.healthapp.example";
			case INT_LOCAL:
				return "office.healthapp.example";
			case INT:
				return "int.healthapp.example";
			case WORKBENCH:
				return "192.168.139.60";
			case LOCAL:
				return EnvironmentEnum.getLocalHost();
		}

		return "www.healthapp.example";
	}

	private static String getWsPeerConnectionUrlProtocol()
	{
		EnvironmentEnum ee = EnvironmentEnum.PRO;
		if (MediktorCoreApp.getInstance() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment() != null)
		{
			ee = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment();
		}

		switch (ee)
		{
			// The same six environments get ws, http and port 8080 in these three methods, LOCAL
			// gets ws, http and the port of its setting, and all others get wss, https and 443.
			// Keep the three lists in step.
			case LOCAL_ROGER:
			case LOCAL_DANI:
			case LOCAL_RANDOM:
			case DEV_LOCAL:
			case INT_LOCAL:
			case WORKBENCH:
			case LOCAL:
				return "ws";
		}

		return "wss";
	}

	private static String getWsServicesUrlProtocol()
	{
		EnvironmentEnum ee = EnvironmentEnum.PRO;
		if (MediktorCoreApp.getInstance() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment() != null)
		{
			ee = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment();
		}

		switch (ee)
		{
			case LOCAL_ROGER:
			case LOCAL_DANI:
			case LOCAL_RANDOM:
			case DEV_LOCAL:
			case INT_LOCAL:
			case WORKBENCH:
			case LOCAL:
				return "http";
		}

		return "https";
	}

	/**
	 * LOCAL takes its port from EnvironmentEnum, the listed local environments use 8080 and every
	 * other one uses 443.
	 */
	private static int getWsPort()
	{
		EnvironmentEnum ee = EnvironmentEnum.PRO;
		if (MediktorCoreApp.getInstance() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment() != null)
		{
			ee = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment();
		}

		switch (ee)
		{
			case LOCAL_ROGER:
			case LOCAL_DANI:
			case LOCAL_RANDOM:
			case DEV_LOCAL:
			case INT_LOCAL:
			case WORKBENCH:
				return 8080;
			case LOCAL:
				return EnvironmentEnum.getLocalPort();
		}

		return 443;
	}

	/**
	 * Only the environments listed return true; PRO, the fallback, and any value not listed return
	 * false.
	 */
	private static boolean getDebugMode()
	{
		EnvironmentEnum ee = EnvironmentEnum.PRO;
		if (MediktorCoreApp.getInstance() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager() != null &&
				MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment() != null)
		{
			ee = MediktorCoreApp.getInstance().getAppConfigManager().getMediktorEnvironment();
		}

		switch (ee)
		{
			case DEV:
			case INT:
			case LOCAL_ROGER:
			case LOCAL_RANDOM:
			case AMAZON_WS:
			case DEV_LOCAL:
			case INT_LOCAL:
			case WORKBENCH:
			case LOCAL_DANI:
			case LOCAL:
				return true;
		}

		return false;
	}

	/**
	 * Ends with "filename=" so the caller appends the file name. The auth query text from
	 * ConfigurationBO is inserted as returned, between "type=attachment&" and "&filename=".
	 */
	public static String WS_UPLOAD_CHAT_ATTACHMENT_URL()
	{
		return
				getWsServicesUrlProtocol() + "://" +
						getWsHost() + ":" +
						getWsPort() +
						getWsResourcesPath() + "/uploads/" +
						"File.Upload?type=attachment&" +
						MediktorCoreApp.getBO(ConfigurationBO.class).getExternUserAuthParams() +
						"&filename=";
	}

	/**
	 * Builds on WS_DOWNLOAD_URL, which already ends with auth parameters, so these pieces start
	 * with "&"; the caller appends the file name.
	 */
	public static String WS_DOWNLOAD_CHAT_ATTACHMENT_URL()
	{
		return WS_DOWNLOAD_URL() + "&type=attachment&filename=";
	}

	/**
	 * The caller appends the method parameters after "params=". The user id comes from the config
	 * manager and the token from ConfigurationBO.
	 */
	public static String WS_DOWNLOAD_SESSION_PDF_URL()
	{
		return
				WS_DOWNLOAD_URL() +
						"&userId=" + MediktorCoreApp.getInstance().getAppConfigManager().getWsUsrId() +
						"&authToken=" + MediktorCoreApp.getBO(ConfigurationBO.class).getExternUserAuthToken() +
						"&type=method&method=sessionInfoPdf&params=";
	}

	/**
	 * Prefers the auth token, sent as "authToken=<token>"; only when the token is null does it use
	 * the full auth parameter string instead. Either way the result ends in a query string, so
	 * callers add further parameters with "&".
	 */
	public static String WS_DOWNLOAD_URL()
	{
		String extraAuth = MediktorCoreApp.getBO(ConfigurationBO.class).getExternUserAuthToken();

		if (extraAuth == null)
		{
			extraAuth = MediktorCoreApp.getBO(ConfigurationBO.class).getExternUserAuthParams();
		}
		else
		{
			extraAuth = "authToken=" + extraAuth;
		}

		return
				getWsServicesUrlProtocol() + "://" +
						getWsHost() + ":" +
						getWsPort() +
						getWsResourcesPath() + "/downloads/" +
						"File.Download?" +
						extraAuth;
	}

	/**
	 * The server id is appended as given, with no encoding.
	 */
	public static String IMAGE_URL(final String serverId)
	{
		return
				getWsServicesUrlProtocol() + "://" +
						getWsHost() + ":" +
						getWsPort() +
						getWsResourcesPath() + "/downloads/" +
						"download.img?id=" + serverId;
	}

	/**
	 * Unlike the other builders, this one adds no port, so the address uses the default port of
	 * the chosen protocol. The method shares its name with the constant it appends.
	 */
	public static String WS_RTC_PATH()
	{
		StringBuilder wsRtcPath = new StringBuilder();
		wsRtcPath.append(getWsServicesUrlProtocol()).append("://");
		wsRtcPath.append(getWsHost());
		wsRtcPath.append(WS_RTC_PATH);

		return wsRtcPath.toString();
	}

	public static String getWsServicesBaseUrl()
	{
		StringBuilder wsServiceUrl = new StringBuilder();
		wsServiceUrl.append(getWsServicesUrlProtocol()).append("://");
		wsServiceUrl.append(getWsHost());
		wsServiceUrl.append(":").append(getWsPort());
		Log.d("MediktorSdk", wsServiceUrl.toString());

		return wsServiceUrl.toString();
	}

	/**
	 * Uses the same host and port as the services address, but with ws or wss as the protocol.
	 */
	public static String getWsPeerconnectionBaseUrl()
	{
		StringBuilder wsPeerconnectionBaseUrl = new StringBuilder();
		wsPeerconnectionBaseUrl.append(getWsPeerConnectionUrlProtocol()).append("://");
		wsPeerconnectionBaseUrl.append(getWsHost());
		wsPeerconnectionBaseUrl.append(":").append(getWsPort());

		return wsPeerconnectionBaseUrl.toString();
	}

	public static String getWsServicesUrl()
	{
		return getWsServicesBaseUrl() + getWsServicesPath();
	}

	public static String getWsPeerconnectionUrl()
	{
		return getWsPeerconnectionBaseUrl() + getWsPeerConectionPath();
	}

	/**
	 * Public wrapper over getDebugMode, so the answer follows the current environment on each
	 * call.
	 */
	public static boolean isDebugMode()
	{
		return getDebugMode();
	}

	private static String getWsPeerConectionPath()
	{
		return "/backoffice/peer/Connect.Peer";
	}

	private static String getWsResourcesPath()
	{
		return "/backoffice";
	}

	private static String getWsServicesPath()
	{
		return "/backoffice/services/";
	}
}
