/*
 * Lists the statements to validate as rows, each with a description and yes/no marks. A tap on a
 * mark sets the statement's response, records it in the session given through setSession, and
 * redraws every row. Rows are bound by position from the list given through setItems. Without a
 * session, a tap changes only the item itself.
 */
package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * The symptoms to confirm before the questions: each one marked yes or no, the mark becoming the
 * session's answer to it (marking it again clears it).
 */
public class ValidationRecommendedAdapter extends RecyclerView.Adapter<ValidationRecommendedAdapter.SymptomHolder> {

    protected SessionVO session;
    /**
     * Starts empty so that getItemCount works before setItems is called.
     */
    protected StatementResponseVL items = new StatementResponseVL();

    public void setSession(SessionVO session) {
        this.session = session;
    }

    public void setItems(StatementResponseVL items) {
        // A null list becomes an empty one, so the list shows no rows instead of failing.
        this.items = items != null ? items : new StatementResponseVL();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SymptomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SymptomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(SymptomHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * The response is set on the item before the session receives it, so the session gets the new
     * answer. notifyDataSetChanged then re-binds every row, so both marks are re-read from the one
     * response; checking yes after no therefore shows no as cleared.
     */
    protected void answer(StatementResponseVO item, StatementResponseEnum response) {
        item.setResponse(response);
        if (session != null) {
            session.setAnswer(item);
        }
        notifyDataSetChanged();
    }

    class SymptomHolder extends RecyclerView.ViewHolder {
        final TextView tvDescription;
        final CompoundButton cbYes;
        final CompoundButton cbNo;
        /**
         * The listeners are built once per holder and read this field at click time, so it must be
         * the item from the latest bind.
         */
        StatementResponseVO item;

        SymptomHolder(View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvMultiAnswer);
            // These rows have no pictures, so the picture view is always hidden.
            itemView.findViewById(R.id.ivMultiAnswer).setVisibility(View.GONE);
            cbYes = itemView.findViewById(R.id.cbMultiAnswerYes);
            cbNo = itemView.findViewById(R.id.cbMultiAnswerNo);
            cbYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: yes was checked and is tapped again, so isChecked is now false and
                    // the answer becomes UNK, clearing it.
                    answer(item, cbYes.isChecked() ? StatementResponseEnum.YES : StatementResponseEnum.UNK);
                }
            });
            cbNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(item, cbNo.isChecked() ? StatementResponseEnum.NO : StatementResponseEnum.UNK);
                }
            });
        }

        void bind(StatementResponseVO item) {
            this.item = item;
            tvDescription.setText(item.getStatement().getDescription());
            // Each mark is checked when the response is equivalent to that mark's value, so both
            // marks follow the single stored response.
            cbYes.setChecked(StatementResponseEnum.YES.equivalent(item.getResponse()));
            cbNo.setChecked(StatementResponseEnum.NO.equivalent(item.getResponse()));
        }
    }
}
