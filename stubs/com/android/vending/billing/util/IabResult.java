// Stand-in for the in-app billing helper (com.android.vending.billing.util), missing from the sources: a store that has nothing for sale and no purchases, so every purchase check fails. The outcome of a billing operation.
package com.android.vending.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
