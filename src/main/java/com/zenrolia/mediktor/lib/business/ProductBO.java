/*
 * Runs one product sync at a time and reads and writes ProductDO rows. doSyncProducts sends a new
 * ProductVL and remembers it in currentSync. processMessage acts only on that object and, on
 * success, saves its since-date. stopSyncs drops the marker, so a late reply is ignored and a new
 * sync can start.
 */
package com.zenrolia.mediktor.lib.business;

import com.j256.ormlite.stmt.SelectArg;
import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.data.ProductDO;
import com.zenrolia.mediktor.lib.model.vl.ProductVL;
import com.zenrolia.mediktor.lib.model.vo.ProductVO;

import java.sql.SQLException;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * The products (kinds of consultation), stored on the device and synchronised with the server:
 * each product of a reply stores itself (ProductVO.loadDataFromService), and the sync date is kept.
 */
public class ProductBO extends GenericBO {

	/**
	 * Non-null while a sync waits. It is read and written only under this object's lock.
	 */
	protected volatile ProductVL currentSync;

	public ProductBO() {
		ProductVL.addSubscriberForClass(ProductVL.class, this);
	}

	public synchronized void doSyncProducts() {
		if (currentSync != null) {
			return;
		}
		currentSync = new ProductVL();
		WebServiceDAO.getInstance().sendRequest(WebServiceType.WEBSERVICE_PRODUCT_LIST, currentSync);
	}

	public synchronized void stopSyncs() {
		currentSync = null;
	}

	public ProductDO getNewProductData() {
		return new ProductDO();
	}

	/**
	 * A null id and a missing row both give null. A found row is wrapped in a new ProductVO
	 * through setDbData.
	 */
	public ProductVO getProductById(String productId) {
		if (productId == null) {
			return null;
		}
		try {
			ProductDO data = daoOf(ProductDO.class).queryBuilder().where().eq("productId", new SelectArg(productId)).queryForFirst();
			if (data == null) {
				return null;
			}
			ProductVO product = new ProductVO();
			product.setDbData(data);
			return product;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveProduct(ProductVO product) {
		try {
			// ORMLite's createOrUpdate inserts the row when its id is new and updates it
			// otherwise.
			daoOf(ProductDO.class).createOrUpdate(product.getDbData());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void processMessage(RFMessageNotifyParams params, RFMessage message) {
		synchronized (this) {
			// Any reply that is not the pending sync object returns here before anything is saved.
			// That includes a reply arriving after stopSyncs.
			if (message != currentSync) {
				return;
			}
			currentSync = null;
		}
		// An error reply still clears the marker, but it leaves the saved since-date untouched.
		if (!message.hasError()) {
			((ProductVL) message).saveSinceDate();
		}
	}
}
