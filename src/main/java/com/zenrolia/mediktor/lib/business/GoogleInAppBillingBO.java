package com.zenrolia.mediktor.lib.business;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.enums.PaymentMethod;
import com.zenrolia.mediktor.lib.model.vo.PaymentVO;
import com.zenrolia.mediktor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Bussiness Object for manage Google InApp Billing
 */
public class GoogleInAppBillingBO extends GenericBO implements
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener {

    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private static final int REQUEST_CODE = 10002;

    private IabHelper mHelper;
    private Hashtable<String, String> productSkus = new Hashtable<>();
    private Hashtable<String, SkuDetails> skuDetails  = new Hashtable<>();

    public GoogleInAppBillingBO(){
        // The initial empty table is replaced by the configured productId to SKU map.
        productSkus  = MediktorCoreApp.getInstance().getAppConfigManager().getProductSkus();
    }

    public String getProductIdForPriceTier(int priceTier){
        String ret = "SERVICE_TICKET_" + priceTier;
        return ret;
    }

    /**
     * This method initializes the payments.
     */
    public void initAndCheck(){
        initGooglePayments();
    }

    /**
     * Check if a ProductId is avalaible
     * @param productId
     * @return
     */
    public boolean isProductAvailable(String productId){
        return getSkuDetailsForProductId(productId) != null;
    }

    /**
     * Get text of price tier
     * @param priceTier
     * @return
     */
    public String getPriceTierPriceFormatted(int priceTier, boolean TODO_REMOVE){
        String price = getProductPriceFormatted(getProductIdForPriceTier(priceTier));
        // Tier 0 gets fixed text, which overrides any price found.
        if (priceTier == 0){
            price = Utils.getText("tmk205");
        }else if (price == null){
            price = "UNKNOWN" + priceTier;
        }
        return price;

    }

    /**
     * Get text of price tier
     * @param priceTier
     * @return
     */
    public String getPriceTierPriceFormatted(int priceTier){
        // Tier 0 is free and never looked up. A tier without loaded details shows, for example,
        // "UNKNOWN5".
        if (priceTier == 0){
            return Utils.getText("free");
        }
        String price = getProductPriceFormatted(getProductIdForPriceTier(priceTier));
        if (price == null){
            price = "UNKNOWN" + priceTier;
        }

        return price;

    }

    /**
     * Get productId price formatted, or null if not found;
     * @param productId
     * @return
     */
    public String getProductPriceFormatted(String productId){
        SkuDetails details = getSkuDetailsForProductId(productId);
        String ret = null;
        if (details != null){
            ret = details.getPrice();
        }
        return ret;
    }

    /**
     * Return the skuDetails for a ProductId
     * @param productId
     * @return SkuDetails or null if not found
     */
    public SkuDetails getSkuDetailsForProductId(String productId){
        SkuDetails ret = null;
        // There are two lookups: productId to SKU, then SKU to the details loaded from Google.
        String sku = productSkus.get(productId);
        if (sku != null){
            ret = skuDetails.get(sku);
        }
        return ret;
    }

    /**
     * Buy a product with Google billing
     * @param payment
     */
    public boolean buy(PaymentVO payment){
        boolean ret = false;
        if (payment == null)   return ret;
        if (mHelper == null)   return ret;
        if (payment.getQuantity() <= 0)   return ret;

        // The quantity doubles as the price tier, so it must follow the same id format as
        // getProductIdForPriceTier. For example, a quantity of 3 becomes "SERVICE_TICKET_3".
        String productId = "SERVICE_TICKET_" + payment.getQuantity();
        String sku = productSkus.get(productId);
        if (sku == null)  return ret;
        SkuDetails details = skuDetails.get(sku);
        // Only SKUs whose details came back from the last inventory query can be bought. Before
        // that query finishes, or after stopGooglePayments, this returns false.
        if (details == null) return ret;

        Activity activity = payment.getActivity();
        if (activity ==null){
            activity = MediktorCoreApp.getInstance().getCurrentActivity();
        }

        // IabHelper runs one async operation at a time. Clearing the flag first lets this purchase
        // start even if an earlier operation never reported its end.
        mHelper.flagEndAsync();
        // The Activity's onActivityResult must pass its results to checkHandleActivityResult, or
        // this purchase's result never reaches onIabPurchaseFinished.
        mHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE, this, MediktorCoreApp.getInstance().getExternUserId());

        ret = true;
        return ret;
    }

    /**
     * Initializes the payments checking if there is something to consume,
     */
    protected void initGooglePayments() {
        try {
            if (mHelper == null) {
                mHelper = new IabHelper(MediktorCoreApp.getInstance().getAppContext(), base64EncodedPublicKey);

                IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // On setup failure mHelper becomes null, so every public method returns
                        // early. A later initAndCheck builds a new helper.
                        if (result.isSuccess() == false) {
                            stopGooglePayments();
                            return;
                        }
                        try {
                            mHelper.flagEndAsync();
                            // The SKUs are copied into a list for queryInventoryAsync. Passing
                            // true asks for SKU details, which is where prices come from.
                            ArrayList<String> listSkus = new ArrayList<>(productSkus.values());
                            mHelper.queryInventoryAsync(true, listSkus, GoogleInAppBillingBO.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopGooglePayments();
                            return;
                        }
                    }
                };

                mHelper.startSetup(listener);
            }else{
                mHelper.flagEndAsync();
                ArrayList<String> listSkus = new ArrayList<String>(productSkus.values());
                mHelper.queryInventoryAsync(true, listSkus, GoogleInAppBillingBO.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopGooglePayments();
        }
    }

    /**
     * Stop google payments
     */
    public void stopGooglePayments() {
        try {
            skuDetails.clear();
            if (mHelper != null) {
                try {
                    mHelper.dispose();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // mHelper is nulled even if dispose throws, so billing always counts as stopped
            // afterwards.
            mHelper = null;
        }
    }


    /**
     * Consume a paymnet
     * If you don't consume the payment it won't be able to buy again.
     * @param payment
     */
    public void consumePurchase(PaymentVO payment) {
        if (mHelper == null) {
            return;
        }
        // Only transactions that are Purchase objects can be consumed through the helper.
        if (payment.getTransaction()!=null && payment.getTransaction() instanceof Purchase){
            Purchase purchase = (Purchase) payment.getTransaction();
            mHelper.flagEndAsync();
            mHelper.consumeAsync(purchase, GoogleInAppBillingBO.this);
        }
    }

    /**
     * Cancel a paymnet
     * @param payment
     */
   public void cancelPurchase(PaymentVO payment) {
        if (mHelper == null) {
            return;
        }
        if (payment.getTransaction()!=null && payment.getTransaction() instanceof Purchase){
            Purchase purchase = (Purchase) payment.getTransaction();
            // This only clears the helper's async flag so the next billing operation can start.
            mHelper.flagEndAsync();
        }
    }


    /**
     * Check if the intent is processed by helper
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean checkHandleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        if (mHelper == null) return ret;
        // This is true only when the helper recognised the request code. On false, the caller
        // still has to handle the result itself.
        ret = mHelper.handleActivityResult(requestCode, resultCode, data);
        return ret;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // This method is called when the google billing inventory is recovered
        if ((result == null) || result.isFailure() == true) {
            stopGooglePayments();
            return;
        }
        // Earlier SKU details are kept when there is no inventory to read.
        if (productSkus == null || inv == null) {
            return;
        }

        String productId;
        String sku;
        Iterator<Map.Entry<String, String>> it = productSkus.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();

            productId = pairs.getKey();
            sku = pairs.getValue();

            SkuDetails details = inv.getSkuDetails(sku);
            if (details != null) {
                // The google SKU has details, so it is available. Save info locally
                skuDetails.put(sku, details);

                // If the SKU is purchased and pending, notify to the user interface so it can confirm the payment
                Purchase purchase = inv.getPurchase(sku);

                if (purchase != null) {
                    // State 0 is "purchased". Such purchases are sent for verification on every
                    // inventory query until they are consumed.
                    if (purchase.getPurchaseState() == 0) {
                        checkPurchasePayment(purchase);
                    }
                }
            }
        }
    }


    /**
     * Method to convert a Google Sku to a Productid
     * @param searchSku
     * @return
     */
    public String getProductIdFromSku(String searchSku){
        String ret = null;
        if (searchSku == null) return ret;
        String productID = null;
        String sku = null;
        Iterator<Map.Entry<String, String>> it = productSkus.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();

            productID = pairs.getKey();
            // Hashtable holds no null values, so sku is never null here. If two product ids share
            // a SKU, the one found first wins, and Hashtable order is unspecified.
            sku = productSkus.get(productID);
            if (sku.equals(searchSku)){
                ret = productID;
                break;
            }
        }
        return ret;
    }

    /**
     * This method is called to check if there is something to consume or to verify the purchase
     * @param purchase
     */
    public void checkPurchasePayment(Purchase purchase) {
        PaymentVO payment = getPaymentFromPurchase(purchase);

        boolean ok = true;
        // Verification needs the purchase token, order id and the Purchase itself. Otherwise
        // subscribers get an error instead.
        if (payment == null || payment.getDetails()==null || payment.getExternalReference() == null || payment.getTransaction() == null) ok = false;
        if (!ok) {
            showPaymentError(payment);
        } else {
            MediktorCoreApp.getBO(PaymentBO.class).verifyPayment(payment);
        }
    }

    /**
     * Get a paymnet from a purchase
     * @param purchase
     * @return
     */
    public PaymentVO getPaymentFromPurchase(Purchase purchase){
        PaymentVO ret = null;
        if (purchase == null) return ret;

        String searchSku =  purchase.getSku();
        if (searchSku==null) return ret;

        String productId = getProductIdFromSku(searchSku);
        if (productId == null) return  ret;

        ret = new PaymentVO();
        // Each Google purchase counts as quantity 1. The productId is used only to check that the
        // SKU is known.
        ret.setQuantity(1);
        ret.setMethod(PaymentMethod.GOOGLE_IN_APP_PURCHASE);
        ret.setDetails(purchase.getToken());
        ret.setExternalReference(purchase.getOrderId());
        ret.setExternalProductType(searchSku);
        ret.setTransaction(purchase);

        return ret;
    }

    /**
     * Method to show error
     * @param payment
     */
    public void showPaymentError(PaymentVO payment){
        if (payment!=null){
            payment.setError(new Exception(Utils.getText("nopayment")));
            payment.notifySubscribers();
        }else{
            PaymentVO gpayment = new PaymentVO();
            gpayment.setError(new Exception(Utils.getText("nopayment")));
            gpayment.notifySubscribers();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // Here we get Google Payment result after one payment is processed
        if (result != null) {
            if (result.isFailure() == true) {  // Failure. Display error message
                // On failure the purchase may be null, which leads to the error on a new
                // PaymentVO.
                PaymentVO payment = getPaymentFromPurchase(purchase);
                showPaymentError(payment);
            } else {
                checkPurchasePayment(purchase);
            }
        } else {
            showPaymentError(getPaymentFromPurchase(purchase));
        }

    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        /* The consume result is not handled */
        if (result != null) {
            result.isFailure();
        }
    }

}
