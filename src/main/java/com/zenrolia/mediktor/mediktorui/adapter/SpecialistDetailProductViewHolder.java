/*
 * Holds one product row and keeps the product, its specialist and the relation between them
 * alongside the views. Only the product name and the specialist's full name reach the screen.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A specialist's product offered in the chat: its name and who gives it.
 */
public class SpecialistDetailProductViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvProductName;
    public TextView tvSpecialistName;
    protected ExternUserProductVO product;
    protected ExternUserVO externUser;
    protected ExternUserExternUserVO relation;

    public SpecialistDetailProductViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvProductName = itemView.findViewById(R.id.tvExtended);
        tvSpecialistName = itemView.findViewById(R.id.tvSpecialistName);
    }

    /**
     * product and externUser are dereferenced, so neither may be null; relation is only stored.
     */
    public void setExternUserProductFromExternUser(ExternUserProductVO product, ExternUserVO externUser, ExternUserExternUserVO relation) {
        this.product = product;
        this.externUser = externUser;
        this.relation = relation;
        tvProductName.setText(product.getProductName());
        tvSpecialistName.setText(externUser.getFullName());
    }
}
