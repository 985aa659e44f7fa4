/*
 * Wraps a stored product record and fills it from web service JSON. Every accessor delegates to
 * the ProductDO in dbData, so dbData must be set before any of them is called. Loading looks the
 * product up by id through ProductBO and either reuses the found record's data or asks for new
 * data. It copies the incoming fields only when they are not older than what is held, and then
 * saves through ProductBO.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.GoogleInAppBillingBO;
import com.zenrolia.mediktor.lib.business.ProductBO;
import com.zenrolia.mediktor.lib.model.data.ProductDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductVO extends GenericVO {

    private static final long serialVersionUID = 1L;

    private ProductDO dbData;

    public ProductDO getDbData() {
        return dbData;
    }

    public void setDbData(ProductDO dbData) {
        this.dbData = dbData;
    }

    public String getProductId() {
        return getDbData().getProductId();
    }

    public String getName() {
        return getDbData().getName();
    }

    public void setProductId(String productId) {
        getDbData().setProductId(productId);
    }

    public void setName(String name) {
        getDbData().setName(name);
    }

    public long getLastEdited() {
        return getDbData().getLastEdited();
    }

    public boolean isActive() {
        return getDbData().isActive();
    }

    public void setLastEdited(long lastEdited) {
        getDbData().setLastEdited(lastEdited);
    }

    public void setActive(boolean isActive) {
        getDbData().setActive(isActive);
    }

    public String getDescription() {
        return getDbData().getDescription();
    }

    public void setDescription(String description) {
        getDbData().setDescription(description);
    }

    protected String getPriceListJSON() {
        return getDbData().getPriceList();
    }

    protected void setPriceListJSON(String priceList) {
        getDbData().setPriceList(priceList);
    }


    public String getImageIcon() {
        return getDbData().getimageIcon();
    }

    public void setImageIcon(String imageIcon) {
        getDbData().setimageIcon(imageIcon);
    }

    /**
     * Parses the stored JSON text into tier numbers. "[1,3]" gives [1, 3], null gives an empty
     * list, and malformed text prints the stack trace and returns whatever was read before the
     * failure.
     */
    public List<Integer> getPriceList() {
        List<Integer> ret = new ArrayList<Integer>();
        String priceListStr = getPriceListJSON();
        if (priceListStr == null) {
            return ret;
        }
        try {
            JSONArray jsonArray = new JSONArray(priceListStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                ret.add(jsonArray.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each tier is turned into display text by GoogleInAppBillingBO, keeping the order of
     * getPriceList.
     */
    public List<CharSequence> getPriceListFormatted() {
        List<CharSequence> ret = new ArrayList<CharSequence>();
        for (Integer price : getPriceList()) {
            ret.add(MediktorCoreApp.getBO(GoogleInAppBillingBO.class).getPriceTierPriceFormatted(price));
        }
        return ret;
    }


    @Override
    public String getId() {
        return getProductId();
    }

    @Override
    public void loadDataFromService(String webServiceType, Object root) throws Exception {

        super.loadDataFromService(webServiceType, root);

        if (hasError()) {
            return;
        }

        if (root instanceof JSONObject) {
            JSONObject modelRoot = (JSONObject) root;

            String id = modelRoot.isNull("productId") ? null : modelRoot.getString("productId");
            // The lookup receives null when "productId" is absent.
            ProductVO dbContent = MediktorCoreApp.getBO(ProductBO.class).getProductById(id);
            if (dbContent != null) {
                // The product is already stored, reuse its data
                this.dbData = dbContent.dbData;
            } else {
                // No stored product yet, create new data for it
                this.dbData = MediktorCoreApp.getBO(ProductBO.class).getNewProductData();
                setProductId(id);
            }

            // getLong throws when "lastEdited" is missing, so the payload must carry it.
            Long lastEditedTmp = modelRoot.getLong("lastEdited");
            // With 500 held, an incoming 400 leaves every field as it is and skips the save, while
            // 500 or 600 overwrites them; a held 0 always takes the update.
            if (getLastEdited() == 0 || getLastEdited() <= lastEditedTmp) {
                setLastEdited(lastEditedTmp);
                // Active is the inverse of "isDisabled" and defaults to true when that key is
                // absent.
                setActive(modelRoot.isNull("isDisabled")?true:!modelRoot.getBoolean("isDisabled"));
                setDescription(modelRoot.isNull("description") ? null : modelRoot.getString("description"));
                setName(modelRoot.isNull("name") ? null : modelRoot.getString("name"));
                // Kept as JSON text, the form that getPriceList parses back.
                setPriceListJSON(modelRoot.isNull("priceList") ? null : modelRoot.getJSONArray("priceList").toString());
                setImageIcon(modelRoot.isNull("imageIcon") ? null : modelRoot.getString("imageIcon"));
                save();
            }

        }
    }

    /**
     * Hands this product to ProductBO.saveProduct; loadDataFromService calls this after each
     * accepted update.
     */
    public void save() {
        MediktorCoreApp.getBO(ProductBO.class).saveProduct(this);
    }
}
