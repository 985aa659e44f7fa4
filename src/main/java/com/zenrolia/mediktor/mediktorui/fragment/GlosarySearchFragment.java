/*
 * Builds a search box above a list and filters the held conclusions each time the text changes. A
 * conclusion matches when its description contains the text, ignoring case and accents, and the
 * matches go to the adapter. setSearch swaps in a new set of conclusions and re-runs the filter
 * with whatever is typed, so it may come before or after the view exists.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;
import com.zenrolia.mediktor.lib.model.vl.TextAutoCompleteVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionSearchResultVO;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.adapter.GlosarySearchFragmentListAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Searches the disease dictionary as the user types: the diseases whose name holds the text,
 * accents ignored; a tap on one opens it.
 */
public class GlosarySearchFragment extends GenericFragment {

    /**
     * Starts empty, so a filter run before any setSearch finds nothing instead of failing.
     */
    protected ConclusionVL conclusions = new ConclusionVL();
    protected EditText etSearch;
    protected GlosarySearchFragmentListAdapter adapter;

    public void setSearch(ConclusionVL conclusions) {
        // A null list becomes an empty one, so filter can always iterate it.
        this.conclusions = conclusions != null ? conclusions : new ConclusionVL();
        // Before onCreateView, etSearch is null, so the empty text is used. filter itself returns
        // early while there is no adapter.
        filter(etSearch != null ? etSearch.getText().toString() : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setClickable(true);
        etSearch = new EditText(inflater.getContext());
        etSearch.setHint(Utils.getText("search"));
        etSearch.setSingleLine(true);
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new GlosarySearchFragmentListAdapter(inflater.getContext());
        list.setAdapter(adapter);
        layout.addView(etSearch);
        layout.addView(list);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // The empty text is contained in every string, so the list opens with every entry that has
        // a description and no "index" error code.
        filter("");
        return layout;
    }

    protected void filter(String text) {
        if (adapter == null) {
            return;
        }
        // The query and each description both go through plain. A description "Ácne" therefore
        // matches the typed text "ACN".
        String wanted = plain(text);
        TextAutoCompleteVL found = new TextAutoCompleteVL();
        for (ConclusionVO conclusion : conclusions) {
            // Entries without a description, or whose error code is "index", are left out whatever
            // is typed.
            if (conclusion.getDescription() != null && !"index".equals(conclusion.getErrorCode())
                    && plain(conclusion.getDescription()).contains(wanted)) {
                ConclusionSearchResultVO result = new ConclusionSearchResultVO();
                result.setStatement(conclusion);
                result.setWord("");
                found.add(result);
            }
        }
        // The adapter gets a fresh list on each keystroke, and notifyDataSetChanged redraws all
        // rows.
        adapter.setItems(found);
        adapter.notifyDataSetChanged();
    }

    /**
     * NFKD splits an accented letter into its base letter plus combining marks, and \p{M} removes
     * those marks. Lowercasing with ROOT keeps the result the same in every device locale, so
     * "Úlcera" becomes "ulcera".
     */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "").toLowerCase(Locale.ROOT);
    }
}
