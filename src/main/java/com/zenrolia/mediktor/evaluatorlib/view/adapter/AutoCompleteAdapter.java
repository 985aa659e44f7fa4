package com.zenrolia.mediktor.evaluatorlib.view.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.AutoReplaceFragment;
import com.zenrolia.mediktor.lib.model.vl.TextAutoCompleteVL;
import com.zenrolia.mediktor.lib.model.vo.TextAutoCompleteVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions under the "how do you feel" box: the completions of the word being typed (its
 * typed part plain, the rest bold), or, with the box empty, the heading and the recent
 * consultations. A completion or a recent one goes into the box; the heading clears the recent
 * ones.
 */
public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.WordHolder> {

    /** Inner index of the recent consultations heading. */
    public static final int RECENTS_HEADER = -2;
    /** Inner index of a recent consultation. */
    public static final int RECENT = -3;

    protected final AutoReplaceFragment fragment;
    protected List<TextAutoCompleteVO> items = new ArrayList<>();

    public AutoCompleteAdapter(AutoReplaceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the recent consultations and their heading, and the completions still shown.
     */
    public void refreshItems(TextAutoCompleteVL words) {
        List<TextAutoCompleteVO> shown = new ArrayList<>();
        if (words != null) {
            for (TextAutoCompleteVO word : words) {
                if (word.getInnerIndex() < 0 || word.isVisible()) {
                    shown.add(word);
                }
            }
        }
        items = shown;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_autocomplete_word, parent, false));
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        final TextAutoCompleteVO word = items.get(position);
        if (word.getInnerIndex() == RECENTS_HEADER) {
            holder.tvWord.setText(word.getWord());
            holder.tvWord.setTypeface(null, Typeface.BOLD);
        } else if (word.getInnerIndex() == RECENT) {
            holder.tvWord.setText(word.getWord());
            holder.tvWord.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.tvWord.setText(fragment.boldText(word));
            holder.tvWord.setTypeface(null, Typeface.NORMAL);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (word.getInnerIndex() == RECENTS_HEADER) {
                    fragment.closeRecents();
                } else if (word.getInnerIndex() == RECENT) {
                    fragment.replaceRecent(word);
                } else {
                    fragment.replaceData(word);
                }
            }
        });
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        final TextView tvWord;

        WordHolder(View itemView) {
            super(itemView);
            tvWord = itemView.findViewById(R.id.tvAutocompleteWord);
        }
    }
}
