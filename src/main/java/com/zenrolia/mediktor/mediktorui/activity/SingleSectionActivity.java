/*
 * Shows the specialists of one section in a list under a collapsing header that holds the section
 * image, the active-doctor count and the description, with filter and search controls. The section
 * ID comes from the intent extras; when it is missing, loadSession uses a fixed ID and parses a
 * session passed as JSON, and the session's category keys become the specialty filter. updateData
 * clears the adapter and the accumulated externUserVL, redraws the header and asks SpecialtyBO for
 * the section list; replies arrive through processMessage while the bus subscription made in
 * onResume is held, until onPause removes it. Search text is debounced by a timer whose task posts
 * stopWriting to the main thread, and filter choices come back from FilterActivity in
 * onActivityResult. setFilters renders the chosen filters into tvFilters, and any non-empty text
 * there switches the title and the connected count into filter-result mode.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ProductVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistItemAdapter;
import com.zenrolia.mediktor.mediktorui.control.BackgroundImageView;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

public class SingleSectionActivity extends GenericActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Debounce delay: a search text change is applied only after 1250 ms pass with no further
     * typing.
     */
    private final static long ELAPSED_TIME = 1250;//ms
    /**
     * Request code passed to startActivityForResult for FilterActivity and matched again in
     * onActivityResult.
     */
    private final static int FILTER_ACTIVITY_CODE = 1;

    protected LinearLayout lyFilters;

    protected String sectionID;
    protected String sectionDescription;
    /**
     * Holds the section's product and specialty lists. Each SpecialtyVL message replaces it;
     * setFilters reads it to turn IDs into names, and the menu logic reads it to decide whether
     * filtering is possible.
     */
    protected SpecialtyVL specialtyList = new SpecialtyVL();
    /**
     * User-chosen filters. Both lists null means no filter, which getExternUsers and
     * getExternUsersFiltered test before deciding what to push to the adapter.
     */
    protected ExternUserVL filters = new ExternUserVL();

    protected AppBarLayout ablToolbarLayout;

    protected TextView tvSectionTitle;
    protected TextView tvSectionActiveDoctors;

    protected RecyclerView lvSpecialists;
    protected SwipeRefreshLayout srlSpecialists;
    protected SpecialistItemAdapter lvSpecialistAdapter;

    protected TextView tvFilters;
    protected ImageView ivCleanFilters;
    protected LinearLayoutManager linearLayoutManager;

    private SessionVO currentSession;

    /**
     * Set by setFilters whenever the filter text is non-empty; it makes setTitle show the result
     * count instead of the section name.
     */
    private boolean newtitle = false;
    /**
     * Records that an empty search was already applied, so repeated empty text does not reload
     * again. It starts false, so the first empty text does reload.
     */
    private boolean isSearchTextEmpty;

    /**
     * Total count from the latest ExternUserVL message; it stays null until one arrives, and
     * setTitle and setConnected ignore it while null.
     */
    private Integer results = null;
    /**
     * Collects every ExternUserVL received since the last updateData; its size feeds
     * getThereAreMinimumSpecialists.
     */
    ExternUserVL externUserVL = new ExternUserVL();

    private String filterName = "";

    /**
     * TimerTasks run on the Timer's background thread, so the Handler below, created with the
     * activity, carries stopWriting back to the main thread.
     */
    Timer timerWriting = new Timer();
    Handler handlerWriting = new Handler();
    Runnable runnableStopWriting = new Runnable() {
        @Override
        public void run() {
            stopWriting();
        }
    };

    TimerTask taskWriting;
    private String searchingText;


    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    public void setTitle(CharSequence title) {
        // With filters shown and a count received, the title becomes the count plus a text key:
        // results 3 gives "3 " followed by the tmk241 text, while 1 or 0 uses tmk248. Otherwise
        // the given title passes through unchanged.
        if (tvFilters.getText().length() > 0 && newtitle && results != null) {
            String s = "";
            if (results > 1) {
                 s = results + " " + Utils.getText("tmk241");
            } else {
                 s = results + " " + Utils.getText("tmk248");
            }
            super.setTitle(s);
        } else {
            super.setTitle(title);
        }
    }


    protected void initView(final Bundle savedInstanceState) {
        setContentView(R.layout.layout_single_section);
        initToolbar();

        sectionID = getIntent().getExtras()
                .getString("sectionID");

        // A null sectionID selects session mode, which loadSession sets up before the views are
        // built.
        if (sectionID == null) {
            loadSession();
        }
        sectionDescription = "";
        this.ablToolbarLayout = (AppBarLayout) findViewById(R.id.ablToolbarLayout);
        this.ablToolbarLayout.setExpanded(true, true);

        srlSpecialists = (SwipeRefreshLayout)findViewById(R.id.srlSectionSpecialists);
        srlSpecialists.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        UIUtils.stylizeSwipe(srlSpecialists);
        lvSpecialists = (RecyclerView) findViewById(R.id.lvSpecialists);
        lvSpecialistAdapter = MediktorApp.getInstance().getNewInstance(SpecialistItemAdapter.class, this);
        linearLayoutManager = new LinearLayoutManager(this);
        lvSpecialists.setLayoutManager(linearLayoutManager);
        lvSpecialists.setAdapter(lvSpecialistAdapter);
        ctlCollapseToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
        ctlCollapseToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        ctlCollapseToolbarLayout.setExpandedTitleGravity(Gravity.TOP);
        ctlCollapseToolbarLayout.setTitleEnabled(false);


        ivCleanFilters = (ImageView) findViewById(R.id.ivClearFilter);
        // Clearing resets both the stored and the adapter filters, hides the filter bar and leaves
        // a search filter holding one empty string before reloading.
        ivCleanFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setSpecialtiesFilter(null);
                filters.setProductsFilter(null);
                lvSpecialistAdapter.setSpecialtiesFilter(null);
                lvSpecialistAdapter.setProductsFilter(null);
                // Emptying tvFilters makes getThereAreFilters false, so refreshViews returns to
                // the section's own count.
                tvFilters.setText("");
                lyFilters.setVisibility(View.GONE);

                searchingText = "";
                List<String> textFilter = new ArrayList<>();
                textFilter.add(searchingText);
                lvSpecialistAdapter.setSearchFilter(textFilter);

                updateData();
            }
        });
        tvSectionActiveDoctors = (TextView) findViewById(R.id.tvSectionActiveDoctors);


        lyFilters = (LinearLayout) findViewById(R.id.lyFilters);
        lyFilters.setVisibility(View.GONE);
        tvFilters = (TextView) findViewById(R.id.tvFilters);

        // currentSession is non-null only when loadSession parsed one. Its conclusion map keys
        // become the specialty filter, and setFilters resolves them against the specialtyList that
        // loadSession filled.
        if (currentSession != null) {
            ArrayList<String> keyList = new ArrayList<>();
            keyList.addAll(currentSession.getSessionConclusions().getSessionCategorySessionExternUserListMap().keySet());
            getExternUsersFiltered(keyList);
        }

    }

    private void loadSession() {
        // Session mode always uses this fixed section ID.
        sectionID = "41bc14f9-356d-4782-bc81-f19955658fdd";
        Bundle b = getIntent().getExtras();
        // The session is parsed only once; a second call keeps the existing one.
        if (currentSession == null) {
            if (b != null) {
                String s = b.getString("currentSession");
                if (s != null) {

                    currentSession = Utils.fromJson(s, SessionVO.class);

                    // Filled from SpecialtyBO's full specialty set so that setFilters can turn the
                    // session's specialty IDs into names.
                    specialtyList = new SpecialtyVL();
                    specialtyList.setSpecialtyList(MediktorApp.getBO(SpecialtyBO.class).getAllSpecialtys());
                }
            }
        }
    }

    /**
     * True only once a SpecialtyVL carrying a section ID and both lists has been stored; before
     * that, refreshMenuOptions changes nothing.
     */
    public boolean isCurrentSectionCorrect() {
        return (specialtyList != null && specialtyList.getSectionId() != null
                && specialtyList.getProductList() != null && specialtyList.getSpecialtyList() != null);
    }

    /**
     * With at least five specialists loaded, shows the filter button if the section offers more
     * than one product or specialty, and the search button otherwise; with fewer, both stay
     * hidden. Example: 6 specialists, 1 product and 3 specialties give filter visible and search
     * hidden.
     */
    public void refreshMenuOptions() {
        if (!isCurrentSectionCorrect()) {
            return;
        }

        if (getThereAreMinimumSpecialists()) {
            if (getThereAreFiltersMenu()) {
                buttonFilters.setVisible(true);
                buttonSearch.setVisible(false);
            } else {
                buttonFilters.setVisible(false);
                buttonSearch.setVisible(true);
            }
        } else {
            buttonFilters.setVisible(false);
            buttonSearch.setVisible(false);
        }
    }

    MenuItem buttonFilters;
    MenuItem buttonSearch;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_section_filters, menu);

        buttonFilters = menu.findItem(R.id.menu_section_filter); //show only when allow filter for search
        // Both items start hidden; refreshMenuOptions decides once the data passes
        // isCurrentSectionCorrect.
        buttonFilters.setVisible(false);
        buttonSearch = menu.findItem(R.id.menu_drawer_search);

        buttonSearch.setVisible(false);
        refreshMenuOptions();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.menu_drawer_search).getActionView();

        if (null != searchView) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
        }

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.searchview_underline);


        // Each keystroke stores the text and restarts the debounce timer. Submitting applies the
        // text at once through stopWriting and drops the keyboard focus.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchingText =  newText;
                if (newText != null)
                    startWriting();
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchingText =  query;

                stopWriting();
                searchView.clearFocus();
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        // Closing the search removes the adapter's text filter and reloads; returning false lets
        // SearchView carry out its default close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                lvSpecialistAdapter.setSearchFilter(null);
                updateData();
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles items first; only items it leaves unhandled reach the filter
        // logic.
        boolean handle = super.onOptionsItemSelected(item);
        if (handle) {
            return handle;
        }

        if (item.getItemId() == R.id.menu_section_filter) {
            if (specialtyList == null
                    || specialtyList.getProductList() == null
                    || specialtyList.getSpecialtyList() == null) {
                return false;
            }

            // FilterActivity opens only when there is something to choose, meaning more than one
            // product or specialty. It receives the current filters, the search text and both
            // lists as JSON; otherwise the tap is consumed with no effect.
            if (specialtyList.getProductList().size() > 1
                    || specialtyList.getSpecialtyList().size() > 1) {
                Intent filterActivity = new Intent(this, MediktorApp.getInstance().getExtendedClass(FilterActivity.class));
                filterActivity.putStringArrayListExtra("filtersSpecialists", filters.getSpecialtiesFilter());
                filterActivity.putStringArrayListExtra("filtersProducts", filters.getProductsFilter());
                filterActivity.putExtra("name", searchingText);
                filterActivity.putExtra("productList", specialtyList.getProductList().toJsonString());
                filterActivity.putExtra("specialtyList", specialtyList.getSpecialtyList().toJsonString());
                startActivityForResult(filterActivity, FILTER_ACTIVITY_CODE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no image URL, the header image is cleared and the background is set to the section's
     * tint, which Color.parseColor must accept; otherwise the remote image is shown blurred. The
     * method then sets the count text, hands the trimmed extended description to the adapter and
     * sets the section name as title.
     */
    private void setHeaderView(SpecialtyVO currentSection) {
        String imageUrl = currentSection.getImageSection();
        if (imageUrl == null) {
            BackgroundImageView ivSectionHeader = (BackgroundImageView) findViewById(R.id.content_frame);
            UIUtils.blurSoftRemoteImageInImageView(getApplicationContext(), imageUrl, ivSectionHeader, 2f);
            if (ivSectionHeader != null) {
                ivSectionHeader.setImageDrawable(null);
                String tintColorHex = currentSection.getTintColor();
                ivSectionHeader.setBackgroundColor(Color.parseColor(tintColorHex));
            }
        } else {
            BackgroundImageView ivSectionHeader = (BackgroundImageView) findViewById(R.id.content_frame);
            UIUtils.blurRemoteImageInImageView(getApplicationContext(), imageUrl, ivSectionHeader);
        }

        String name = currentSection.getName();

        int sectioncount = currentSection.getActiveExternUserCount();
        String resultsString = String.valueOf(sectioncount) + " ";
        // Count wording: 1 uses the singular key, more than 1 the plural key, and 0 or less the
        // "none connected" text with no number.
        if (sectioncount == 1) {
            resultsString = resultsString + Utils.getText("texto_consulta_especialista_conectado");
        } else if (sectioncount > 1) {
            resultsString = resultsString + Utils.getText("texto_consulta_especialistas_conectados");
        } else {
            resultsString = Utils.getText("texto_consulta_especialista_ningun_conectado");
        }


        tvSectionActiveDoctors.setText(resultsString);


        String extendedDescription = currentSection.getDescriptionExtended();
        if (extendedDescription == null) {
            extendedDescription = "";
        }

        extendedDescription = extendedDescription.trim();
        lvSpecialistAdapter.setDescription(extendedDescription);
        setTitle(currentSection.getName());
    }


    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        boolean isExternUserList = message instanceof ExternUserVL;

        if (isExternUserList) {
            // The refresh spinner stops for any ExternUserVL, including one with an error, because
            // this runs before the error return.
            srlSpecialists.setRefreshing(false);
        }

        if (message.hasError()) {
            return;
        }

        // Every received ExternUserVL is appended to the adapter and to externUserVL. updateData
        // resets externUserVL together with the adapter, so the count used by
        // getThereAreMinimumSpecialists matches the lists received since the last refresh.
        if (isExternUserList) {
            lvSpecialistAdapter.addItems((ExternUserVL) message);
            // Reapplying the current title lets setTitle switch to the count form using the new
            // total.
            results = ((ExternUserVL) message).getTotalCount();
            setTitle(getTitle());
            externUserVL.addAll(((ExternUserVL) message));
            refreshMenuOptions();
            refreshViews();
        }

        if (message instanceof SpecialtyVL) {
            // A SpecialtyVL reply to getSectionList replaces the stored lists.
            specialtyList = (SpecialtyVL) message;
        }

        if (message.hasError()) {
            //todo control error
        }


    }

    @Override
    public void onResume() {
        MediktorApp.getInstance().TrackPage("/PhysicianList");
        // Subscribes to both message types while the activity is visible; onPause removes this
        // subscriber from the bus.
        ExternUserVL.addSubscriberForClass(ExternUserVL.class, this);
        SpecialtyVL.addSubscriberForClass(SpecialtyVL.class, this);
        super.onResume();

        // Paired with the removal in onPause so the listener is attached only while resumed.
        ablToolbarLayout.addOnOffsetChangedListener(this);

    }

    @Override
    public void updateData() {
        // The adapter and the accumulator are cleared first, so messages arriving after this call
        // rebuild the list from empty.
        srlSpecialists.setRefreshing(false);
        lvSpecialistAdapter.setItems(null);
        externUserVL = new ExternUserVL();

        // The looked-up item goes straight to setHeaderView, which dereferences it, so the section
        // must be known to SpecialtyBO.
        SpecialtyVO specialtyItem = MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(sectionID);
        setHeaderView(specialtyItem);

        // Outside session mode, the section restriction and the stored filters are reapplied to
        // the adapter before the reload.
        if (currentSession == null) {
            getExternUsers();
        }

        getSectionList();
        refreshViews();
        super.updateData();

    }

    @Override
    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
        ablToolbarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and any posted runnable so that stopWriting cannot run after
        // destruction.
        timerWriting.cancel();
        handlerWriting.removeCallbacks(runnableStopWriting);
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Pull-to-refresh is enabled only while the app bar is fully expanded, when the offset is
        // 0.
        srlSpecialists.setEnabled(i == 0);
    }


    /**
     * Sends a request that carries only the section ID; the answer comes back as a SpecialtyVL
     * through processMessage.
     */
    private void getSectionList() {
        SpecialtyVL specialtyVL = new SpecialtyVL();
        specialtyVL.setSectionId(sectionID);
        SpecialtyBO spBO = MediktorApp.getBO(SpecialtyBO.class);

        spBO.doGetSectionList(specialtyVL);
    }

    /**
     * Limits the adapter to the current section as an obligatory category, then applies the stored
     * filters, or clears both when none are set.
     */
    private void getExternUsers() {
        List<String> sections = new ArrayList<>();
        sections.add(sectionID);
        lvSpecialistAdapter.setObligatoryCategoriesFilter(sections);

        if (filters.getProductsFilter() == null && filters.getSpecialtiesFilter() == null) {
            lvSpecialistAdapter.setSpecialtiesFilter(null);
            lvSpecialistAdapter.setProductsFilter(null);
        } else {
            lvSpecialistAdapter.setSpecialtiesFilter(filters.getSpecialtiesFilter());
            lvSpecialistAdapter.setProductsFilter(filters.getProductsFilter());
        }

    }

    /**
     * Session mode passes an empty obligatory list, so there is no section limit. When no filters
     * have been chosen, the session's category keys become the specialty filter and are shown
     * through setFilters with no products and no name.
     */
    private void getExternUsersFiltered(ArrayList<String> specialtiesList) {
        ArrayList<String> sections = new ArrayList<>();
        lvSpecialistAdapter.setObligatoryCategoriesFilter(sections);

        if (filters.getProductsFilter() == null && filters.getSpecialtiesFilter() == null) {
            lvSpecialistAdapter.setSpecialtiesFilter(null);
            lvSpecialistAdapter.setProductsFilter(null);
            if (currentSession != null) {
                lvSpecialistAdapter.setSpecialtiesFilter(specialtiesList);
                setFilters(specialtiesList, new ArrayList<>(), "");
            }

        } else {
            lvSpecialistAdapter.setSpecialtiesFilter(filters.getSpecialtiesFilter());
            lvSpecialistAdapter.setProductsFilter(filters.getProductsFilter());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // FilterActivity returns the selections as JSON arrays; Gson parses them into
                // lists using the raw ArrayList class.
                String specialtys = data.getStringExtra("specialtys");
                String products = data.getStringExtra("products");
                String name = data.getStringExtra("name");

                Gson g = new Gson();
                setFilters(g.fromJson(specialtys, new ArrayList<String>().getClass()), g.fromJson(products, new ArrayList<String>().getClass()), name);

                searchingText = name;
                List<String> textFilter = new ArrayList<>();
                textFilter.add(searchingText);
                lvSpecialistAdapter.setSearchFilter(textFilter);
                updateData();
            }
        }
    }

    /**
     * Builds the filter-bar text as name, then specialty names, then product names, joined by
     * commas. For example, name "ana", one specialty and one product give "ana, <specialty>,
     * <product>"; with no name the specialty comes first without a comma.
     */
    private void setFilters(List<String> specialtys, List<String> products, String name) {
        this.filters.setSpecialtiesFilter(specialtys);
        this.filters.setProductsFilter(products);
        this.filterName = name;

        String text = "";
        boolean special = false;
        if (name != null && !name.equals("")) {
            special = true;
            text += this.filterName;
        }
        for (int i = 0; i < specialtys.size(); i++) {
            SpecialtyVO specialtyVO = this.specialtyList.getSpecialtyList().getSpecialty(specialtys.get(i));
            // The first specialty skips the leading comma only when no name came before it.
            if (i == 0 && !special)
                text += specialtyVO.getName();
            else
                text += ", " + specialtyVO.getName();
        }

        for (int i = 0; i < products.size(); i++) {
            ProductVO productVO = this.specialtyList.getProductList().getProduct(products.get(i));
            // Products check the text length instead, so with no name and no specialties the first
            // product also gets no comma.
            if (text.length() == 0) {
                text = productVO.getName();
            } else {
                text += ", " + productVO.getName();
            }
        }

        tvFilters.setText(text);

        // The title is reapplied in both branches so that setTitle reconsiders newtitle, which has
        // just changed.
        if (text.length() > 0) {
            lyFilters.setVisibility(View.VISIBLE);
            newtitle = true;
            setTitle(getTitle());

        } else {
            lyFilters.setVisibility(View.GONE);
            newtitle = false;
            setTitle(getTitle());
        }


    }

    /**
     * Each call cancels the pending task and schedules a new one, so only the last keystroke
     * inside the delay triggers a reload.
     */
    public void startWriting() {
        if (taskWriting != null) {
            taskWriting.cancel();
            taskWriting = null;
        }

        taskWriting = new TimerTask() {
            @Override
            public void run() {
                handlerWriting.post(runnableStopWriting);
            }
        };
        timerWriting.schedule(taskWriting, ELAPSED_TIME);
    }

    public void stopWriting() {
        if (taskWriting != null) {
            taskWriting.cancel();
            taskWriting = null;
        }

        // Non-empty text becomes a single-item search filter. Empty text clears the filter only
        // once, guarded by isSearchTextEmpty, and both paths reload with updateData.
        if (searchingText.length() > 0) {
            List<String> textFilter = new ArrayList<>();
            textFilter.add(searchingText);
            lvSpecialistAdapter.setSearchFilter(textFilter);
            isSearchTextEmpty = false;
            updateData();
        } else if (!isSearchTextEmpty) {
            lvSpecialistAdapter.setSearchFilter(null);
            isSearchTextEmpty = true;
            updateData();
        }

    }

    private void refreshViews() {
        SpecialtyVO specialtyItem = MediktorApp.getBO(SpecialtyBO.class).getSpecialtyById(sectionID);


        // With filters shown, the adapter goes into filter mode, nested scrolling is turned off
        // and the connected text shows results. Otherwise the section's active count is shown and
        // nested scrolling is turned back on.
        if (getThereAreFilters()) {
            String description = "";
            description = description.trim();
            lvSpecialistAdapter.setFilters(true);
            ViewCompat.setNestedScrollingEnabled(lvSpecialists, false);
            this.setConnected(this.results);

        } else {
            String description = specialtyItem.getDescriptionExtended();
            if (description == null) {
                description = "";
            }
            description = description.trim();
            lvSpecialistAdapter.setFilters(false);
            ViewCompat.setNestedScrollingEnabled(lvSpecialists, true);
            this.setConnected(specialtyItem.getActiveExternUserCount());
        }
    }

    private void setConnected(Integer count) {
        // A null count, meaning no results received yet, leaves the existing text unchanged.
        if (count != null) {
            String resultsString = count + " ";
            if (count == 1) {
                resultsString = resultsString + Utils.getText("texto_consulta_especialista_conectado");
            } else if (count > 1) {
                resultsString = resultsString + Utils.getText("texto_consulta_especialistas_conectados");
            } else {
                resultsString = Utils.getText("texto_consulta_especialista_ningun_conectado");
            }
            tvSectionActiveDoctors.setText(resultsString);
        }
    }

    private boolean getThereAreFilters(){

        // Filters count as active whenever the filter bar holds any text.
        return (tvFilters != null && tvFilters.getText() != null && !tvFilters.getText().equals(""));
    }

    private boolean getThereAreMinimumSpecialists(){
        if (externUserVL == null) {
            return false;
        }
        // The menu buttons appear only once five or more specialists have been received since the
        // last refresh.
        return externUserVL.size() >= 5;
    }

    private boolean getThereAreFiltersMenu(){
        if (specialtyList == null || specialtyList.getProductList() == null || specialtyList.getSpecialtyList() == null) {
            return false;
        }

        // Filtering is offered only when the section has more than one product or more than one
        // specialty.
        return specialtyList.getProductList().size() > 1 || specialtyList.getSpecialtyList().size() > 1;
    }
}
