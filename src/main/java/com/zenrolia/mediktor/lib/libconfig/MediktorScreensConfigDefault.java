package com.zenrolia.mediktor.lib.libconfig;

/** The library's screens as they come: its legal terms and onboarding shown. */
public class MediktorScreensConfigDefault implements IMediktorScreensConfig {

	@Override
	public boolean useMediktorLegalTerms() {
		return true;
	}

	@Override
	public boolean useMediktorOnBoarding() {
		return true;
	}

	@Override
	public String getLegalTermsTextId() {
		return "legal_terms_text";
	}

	@Override
	public String getPrivacyPolicyTextId() {
		return "privacy_policy_text";
	}
}
