/*
 * Adds a tap handler to each product row of the base list. A tap asks the delegate to buy that
 * product for the shown specialist. Rows are still built by the parent's setExternUser, which
 * calls this override for each product.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;

/**
 * The specialist's products, each one bought with a tap.
 */
public class SpecialistProductsDetailBuyView extends SpecialistProductsDetailView {

    public SpecialistProductsDetailBuyView(Context context) {
        super(context);
    }

    /**
     * The parent's row is reused as it is. The click reads delegate and externUser when the tap
     * happens, so a delegate set after the rows exist is still used.
     */
    @Override
    protected TextView productView(final ExternUserProductVO product) {
        TextView name = super.productView(product);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.buySpecialistChatline(externUser, product);
                }
            }
        });
        return name;
    }
}
