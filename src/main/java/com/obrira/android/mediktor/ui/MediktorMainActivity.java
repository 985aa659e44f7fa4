/*
 * Shows a vertical RecyclerView list of example screens, each one naming a screen and supplying
 * the Intent that opens it. The adapter builds its item list once, in its constructor, and each
 * bound row starts its item's activity on tap. The adapter and view holder are inner classes, so
 * they use the enclosing activity as the Context for their Intents and for startActivity.
 */
package com.obrira.android.mediktor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity;

import java.util.ArrayList;
import java.util.List;

public class MediktorMainActivity extends Activity {

    // Item showed on the main screen
    public interface OpenExampleScreenItem {
        Intent getNewActivityIntent();

        String getItemName();
    }

    /**
     * The list holds one entry, so getItemCount returns 1 and the screen shows a single row, for
     * ExampleMediktorNowActivity.
     */
    public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<OpenExampleScreenItem> exampleScreens;

        public MainListAdapter() {
            exampleScreens = new ArrayList<>();
            exampleScreens.add(new OpenExampleScreenItem() {
                @Override
                public Intent getNewActivityIntent() {
                    return new Intent(MediktorMainActivity.this, ExampleMediktorNowActivity.class);
                }

                @Override
                public String getItemName() {
                    return "MediktorNow example";
                }
            });
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mediktor_item_main, parent, false);
            return new MainListItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // onCreateViewHolder only creates MainListItemViewHolder instances, so this check only
            // guards against holders from elsewhere.
            if (!(holder instanceof MainListItemViewHolder)) {
                return;
            }
            MainListItemViewHolder mainItemHolder = ((MainListItemViewHolder) holder);
            mainItemHolder.textView.setText(exampleScreens.get(position).getItemName());
            // The click listener is set again each time a row is bound, so a recycled view always
            // opens the screen for the position it now shows.
            mainItemHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured position is the one at bind time; with a fixed list this is the
                    // row that was tapped.
                    startActivity(exampleScreens.get(position).getNewActivityIntent());
                }
            });
        }

        @Override
        public int getItemCount() {
            return exampleScreens.size();
        }
    }

    public class MainListItemViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView textView;

        public MainListItemViewHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            // The item layout must contain a TextView with id tvName, or textView is null and
            // onBindViewHolder fails.
            textView = mainView.findViewById(R.id.tvName);
        }
    }

    protected RecyclerView listView;
    protected MainListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediktor_layout_main);
        listView = findViewById(R.id.listView);
        listAdapter = new MainListAdapter();
        listView.setAdapter(listAdapter);
        // A RecyclerView with no layout manager lays out no rows, so this step is needed before
        // the list can appear.
        listView.setLayoutManager(new LinearLayoutManager(this));
    }
}
