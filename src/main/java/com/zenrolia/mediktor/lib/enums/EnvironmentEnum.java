package com.zenrolia.mediktor.lib.enums;

/**
 * The server environment the library talks to. LOCAL is a server on this machine, at the host and
 * port that the system properties mediktor.host and mediktor.port give (127.0.0.1:8080 unset).
 */
public enum EnvironmentEnum {
	PRO,
	DEV,
	INT,
	DEV_LOCAL,
	INT_LOCAL,
	AMAZON_WS,
	WORKBENCH,
	LOCAL_ROGER,
	LOCAL_DANI,
	LOCAL_RANDOM,
	LOCAL;

	public static String getLocalHost() {
		return System.getProperty("mediktor.host", "127.0.0.1");
	}

	public static int getLocalPort() {
		return Integer.getInteger("mediktor.port", 8080);
	}
}
