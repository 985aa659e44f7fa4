/*
 * Works directly on the fragment's statementResponses list: the row count and the bound items come
 * from it. Each mark change calls back into the fragment (selectResponse, or
 * imageClicked/imageUnClicked in IMAGE mode) and then redraws all rows from the responses. The no
 * mark appears only in YES_NO; in CHECK and IMAGE, tapping a row acts as a tap on its yes mark.
 * Pictures load with Glide from the first media file of a statement.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * The answers of a many-answer statement, one a row: yes and no marks (YES_NO), or a mark that
 * ticks yes (CHECK), with the answer's picture when it has one (IMAGE). A change goes to the
 * input fragment, which keeps the answers.
 */
class MultiAnswerListAdapter extends RecyclerView.Adapter<MultiAnswerListAdapter.RowHolder> {

    /**
     * Only YES_NO shows the no mark and ignores taps on the row itself.
     */
    enum Mode { YES_NO, CHECK, IMAGE }

    /**
     * Owns the response list this adapter shows; the adapter keeps no copy of it.
     */
    private final GenericMultiAnswerStatementInputFragment fragment;
    private final Mode mode;

    MultiAnswerListAdapter(GenericMultiAnswerStatementInputFragment fragment, Mode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // The size is read on every call, so changes the fragment makes show after a notify.
        return fragment.statementResponses.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(fragment.statementResponses.get(position));
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvDescription;
        final ImageView ivImage;
        final CompoundButton cbYes;
        final CompoundButton cbNo;
        StatementResponseVO item;

        RowHolder(View itemView) {
            super(itemView);
            tvDescription = itemView.findViewById(R.id.tvMultiAnswer);
            ivImage = itemView.findViewById(R.id.ivMultiAnswer);
            cbYes = itemView.findViewById(R.id.cbMultiAnswerYes);
            cbNo = itemView.findViewById(R.id.cbMultiAnswerNo);
            // Set once per holder, because the mode is fixed for the adapter.
            cbNo.setVisibility(mode == Mode.YES_NO ? View.VISIBLE : View.GONE);
            cbYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking yes gives UNK, which clears the answer.
                    choose(cbYes.isChecked() ? StatementResponseEnum.YES : StatementResponseEnum.UNK);
                }
            });
            cbNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(cbNo.isChecked() ? StatementResponseEnum.NO : StatementResponseEnum.UNK);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the check box and then runs its listener, so a row tap
                    // works exactly like a tap on yes.
                    if (mode != Mode.YES_NO) {
                        cbYes.performClick();
                    }
                }
            });
        }

        private void choose(StatementResponseEnum answer) {
            // No item is held until the first bind.
            if (item == null) {
                return;
            }
            // In IMAGE mode the choice goes to imageClicked or imageUnClicked instead of
            // selectResponse; what those do is up to the fragment.
            if (mode == Mode.IMAGE) {
                if (answer == StatementResponseEnum.YES) {
                    fragment.imageClicked(item);
                } else {
                    fragment.imageUnClicked(item);
                }
            } else {
                fragment.selectResponse(item, answer);
            }
            // Every row is redrawn, so its marks are re-read from the responses as the fragment
            // left them.
            notifyDataSetChanged();
        }

        void bind(StatementResponseVO item) {
            this.item = item;
            StatementVO statement = item.getStatement();
            tvDescription.setText(statement.getDescription());
            // Both marks are derived from the one response, each checked when the response is
            // equivalent to its value.
            cbYes.setChecked(StatementResponseEnum.YES.equivalent(item.getResponse()));
            cbNo.setChecked(StatementResponseEnum.NO.equivalent(item.getResponse()));
            // A picture is shown only in IMAGE mode and only when the media list is non-empty.
            // Otherwise the view is hidden, which also hides a picture a recycled row showed
            // before.
            boolean hasImage = mode == Mode.IMAGE && statement.getMediaFileVL() != null && !statement.getMediaFileVL().isEmpty();
            ivImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                // Only the first media file is shown; MEDIA_URL builds the address Glide loads
                // from that file's media URL.
                Glide.with(ivImage).load(GlobalConstants.MEDIA_URL(statement.getMediaFileVL().get(0).getMediaURL())).into(ivImage);
            }
        }
    }
}
