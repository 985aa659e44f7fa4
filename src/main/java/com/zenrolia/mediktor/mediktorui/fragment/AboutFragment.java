/*
 * Shows an about screen: an HTML header in a web view, the app version, an about text and a
 * two-row list linking to the terms and conditions and to the privacy policy. onCreateView builds
 * the views and hands the current item list to the adapter. refreshData, reached through
 * updateData, rebuilds the list through initItems and pushes it to the adapter once the adapter
 * exists. A tapped row reaches itemSelected through the adapter callback, which packs its
 * arguments into a map; openNewActivity then copies them into intent extras and starts the
 * legal-terms screen.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.LegalTermsActivity;
import com.zenrolia.mediktor.mediktorui.adapter.settings.MKSettingsCompactAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.settings.MKSettingsCompactItemInfo;
import com.zenrolia.mediktor.mediktorui.control.GenericWebViewControl;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutFragment extends GenericFragment {

    protected TextView tvAboutInfo;
    protected TextView tvAppVersion;
    protected View mainLayout;
    protected RecyclerView rvTermsAndPrivacy;
    /**
     * Rows for the list; initItems replaces the whole list rather than changing the existing one.
     */
    protected List<MKSettingsCompactItemInfo> items;
    protected MKSettingsCompactAdapter adapter;
    /**
     * Row ids stored in each item and matched in itemSelected; because they are final with
     * constant values, they can serve as switch case labels.
     */
    protected final int TERMS_CONDITIONS = 1;
    protected final int PRIVACY_POLICY = 4;
    protected GenericWebViewControl gwvcAbout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.layout_fragment_about, container, false);
        gwvcAbout = (GenericWebViewControl) mainLayout.findViewById(R.id.webViewAbout);
        tvAboutInfo = (TextView) mainLayout.findViewById(R.id.tvAboutInfo);
        String headerInfoText = Utils.getText("tmk1472");
        // loadData renders the localized text as HTML, so any markup in it is shown formatted
        // rather than as plain text.
        gwvcAbout.getWebView().loadData(headerInfoText, "text/html", "UTF-8");
        tvAppVersion = (TextView) mainLayout.findViewById(R.id.tvAppVersion);
        String appVersion = Utils.getAppVersion(getActivity());
        tvAppVersion.setText(appVersion);
        String sAboutText = Utils.getText("tmk1468");
        tvAboutInfo.setText(sAboutText);

        rvTermsAndPrivacy = (RecyclerView) mainLayout.findViewById(R.id.rvTermsAndPrivacy);
        rvTermsAndPrivacy.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                MediktorApp.getInstance().getAppContext(), R.drawable.divider);
        rvTermsAndPrivacy.addItemDecoration(dividerItemDecoration);
        // getNewInstance is used instead of a constructor, so the app instance decides which
        // adapter class is actually created.
        adapter = MediktorApp.getInstance().getNewInstance(MKSettingsCompactAdapter.class);
        // Taps on list rows are routed to itemSelected, so a subclass that overrides itemSelected
        // changes what a tap does.
        adapter.onItemSelectionCallback = (item) -> {
            itemSelected(item);
        };
        // Passes whatever list initItems last built; before the first refreshData this is the
        // field's initial value.
        adapter.setItems(items);
        rvTermsAndPrivacy.setAdapter(adapter);

        return mainLayout;
    }

    protected void initItems() {
        items = new ArrayList<>();
        items.add(new MKSettingsCompactItemInfo((item) -> item.init(TERMS_CONDITIONS, MKSettingsCompactItemInfo.SettingsCompactValueType.DEFAULT, null, Utils.getText("tmk406"), "", null)));
        items.add(new MKSettingsCompactItemInfo((item) -> item.init(PRIVACY_POLICY, MKSettingsCompactItemInfo.SettingsCompactValueType.DEFAULT, null, Utils.getText("tmk1122"), "", null)));
    }

    public void refreshData() {
        initItems();
        // adapter is only set in onCreateView, so if data is refreshed before the view exists, the
        // rebuilt items stay in the field for onCreateView to pick up.
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void updateData() {
        super.updateData();
        refreshData();
    }

    @Override
    public void onResume() {
        // The page hit is recorded before the superclass resume runs.
        MediktorApp.getInstance().TrackPage("/About");
        super.onResume();
    }

    @Override
    public String getTitle() {
        return Utils.getText("settings_about_mediktor");
    }

    protected void itemSelected(MKSettingsCompactItemInfo item) {
        Map<String,Object> args=new HashMap<String,Object>();
        // Ids other than the two constants match no case, so no activity is started for them.
        switch (item.id) {
            case TERMS_CONDITIONS:
                // Both cases send the same three keys: skipTerms as a Boolean, nameTmk as the
                // title text key and bodyTmk as the body id from the screens config; only the text
                // key and the body id differ.
                args.put("skipTerms", true);
                args.put("nameTmk","tmk406");
                args.put("bodyTmk",MediktorCoreApp.getInstance().getMediktorScreensConfig().getLegalTermsTextId());
                openNewActivity(LegalTermsActivity.class, args);
                break;
            case PRIVACY_POLICY:
                args.put("skipTerms", true);
                args.put("nameTmk","tmk1122");
                args.put("bodyTmk",MediktorCoreApp.getInstance().getMediktorScreensConfig().getPrivacyPolicyTextId());
            openNewActivity(LegalTermsActivity.class, args);
            break;
        }
    }
    /**
     * Only String, Integer, Float and Boolean values are copied into the extras; entries of any other type,
     * and null values, are skipped. If the application context is null, nothing is started.
     */
    protected void openNewActivity(Class activityClazz, Map<String, Object> args){
        Context oAppContext = MediktorApp.getInstance().getAppContext();

        if (oAppContext != null) {
            // getExtendedClass resolves the target, so a class registered in place of the
            // requested activity can be started instead.
            Intent intVC = new Intent(oAppContext, MediktorApp.getInstance().getExtendedClass(activityClazz));
            Bundle bundle = new Bundle();
            if (args != null){
                for (Map.Entry<String, Object> entry : args.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        bundle.putString(entry.getKey(), (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), (Integer) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(entry.getKey(), (Float) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(entry.getKey(), (Boolean) value);
                    }
                }
            }
            // The bundle is attached even when it is empty, as happens when args is null.
            intVC.putExtras(bundle);
            oAppContext.startActivity(intVC);
        }
    }
}
