/*
 * Shows a specialist's products as a vertical stack of text rows, one per product. setExternUser
 * rebuilds every row through productView, which subclasses override to change a row. The delegate
 * is only stored here, for subclasses to call.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

/**
 * Lists a specialist's products by name.
 */
public class SpecialistProductsDetailView extends LinearLayout {

    /**
     * Implemented by the host that completes a purchase. This class only keeps the reference in
     * delegate.
     */
    public interface SpecialistProductDetailBuyDelegate {
        void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO product);

        boolean shouldInitChatlineAuthomaticaly();
    }

    protected ExternUserVO externUser;
    protected SpecialistProductDetailBuyDelegate delegate;

    public SpecialistProductsDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setDelegate(SpecialistProductDetailBuyDelegate delegate) {
        this.delegate = delegate;
    }

    public void setExternUser(ExternUserVO externUser) {
        this.externUser = externUser;
        // Old rows are removed first, so a null user or a null product list leaves the view empty
        // rather than showing the previous specialist.
        removeAllViews();
        if (externUser == null || externUser.getExternUserProducts() == null) {
            return;
        }
        for (ExternUserProductVO product : externUser.getExternUserProducts()) {
            addView(productView(product));
        }
    }

    protected TextView productView(ExternUserProductVO product) {
        TextView name = new TextView(getContext());
        name.setText(product.getProductName());
        return name;
    }
}
