package com.zenrolia.mediktor.lib.libconfig;

/** Which of the library's own screens the host app shows, and the texts they use. */
public interface IMediktorScreensConfig {

	/** Whether the library asks the user to accept its legal terms. */
	boolean useMediktorLegalTerms();

	/** Whether the library shows its onboarding on first run. */
	boolean useMediktorOnBoarding();

	/** The localization key of the legal terms text. */
	String getLegalTermsTextId();

	/** The localization key of the privacy policy text. */
	String getPrivacyPolicyTextId();
}
