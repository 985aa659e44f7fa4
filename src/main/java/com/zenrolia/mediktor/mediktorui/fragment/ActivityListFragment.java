/*
 * Shows one scrolling list that merges the user's open chat groups with past activity (sessions
 * and closed groups). The history is loaded a page at a time through SessionBO and arrives back in
 * processMessage. initData resets the history and the paging state. updateData moves groups that
 * stopped being open into the history, then rebuilds the adapter's list. getFullOrderedActivity
 * builds that list: open chats first, then history sorted newest first and split under time-range
 * header rows. The options menu holds a patients icon, and the two refreshMenu methods fill the
 * adapter's vips list from active user links.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrolia.mediktor.lib.business.ExternUserGroupBO;
import com.zenrolia.mediktor.lib.business.SessionBO;
import com.zenrolia.mediktor.lib.model.support.GroupStatus;
import com.zenrolia.mediktor.lib.model.vl.ExternUserExternUserVL;
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.model.ws.ExternUserListResponse;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.PatientsActivity;
import com.zenrolia.mediktor.mediktorui.adapter.ActivitiesAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Subscribes itself to message, message-list and user notifications while resumed, and refreshes
 * its rows whenever processMessage receives a relevant change.
 */
public class ActivityListFragment extends GenericFragment {
    protected RecyclerView rvActivities;
    /**
     * History items accumulated across all received pages; initData replaces it with an empty
     * list, so its size is also the offset of the next page.
     */
    protected HistoryVL activitiesVL;
    /**
     * Open chat groups the list owner belongs to; only replaced when the chat activity class can
     * be loaded, otherwise it keeps its previous value.
     */
    protected ExternUserGroupVL chatsVL;
    protected ActivitiesAdapter activitiesAdapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * When set, chats and history are fetched for this user and the adapter is given a null user
     * id instead of the logged-in user's id.
     */
    protected String externUserId;
    protected Menu innerMenu;
    /**
     * First fully visible row, saved on pause and before a page is appended, then restored by
     * setActivitiesToAdapter.
     */
    protected int lastFirstVisiblePosition = 0;

    /**
     * Active links from the latest patients or doctors response; both refreshMenu methods clear
     * and refill it, then hand it to the adapter as vips.
     */
    ExternUserExternUserVL chatlists = new ExternUserExternUserVL();

    /**
     * Orders newest first by the date each type carries: last activity for groups, session date
     * for sessions; any other type keeps the date of the moment the comparator runs. Example: a
     * group active yesterday against a session from last week compares as -1, so the group comes
     * first.
     */
    Comparator<GenericVO> comparator = new Comparator<GenericVO>() {
        @Override
        public int compare(GenericVO course1, GenericVO course2) {
            int result = -1;
            Date date1 = new Date();
            Date date2 = new Date();
            if (course1 instanceof ExternUserGroupVO) {
                ExternUserGroupVO chat = (ExternUserGroupVO)course1;
                date1 = chat.getLastActivityDate();
            }
            else if (course1 instanceof SessionVO) {
                SessionVO session = (SessionVO)course1;
                date1 = session.getDate();
            }
            if (course2 instanceof ExternUserGroupVO) {
                ExternUserGroupVO chat = (ExternUserGroupVO)course2;
                date2 = chat.getLastActivityDate();
            }
            else if (course2 instanceof SessionVO) {
                SessionVO session = (SessionVO)course2;
                date2 = session.getDate();
            }

            if (date1 != null && date2 != null) {
                if (date1.after(date2))
                    return -1;
                else if (date1.before(date2))
                    return 1;
                // Reached only when neither date is after or before the other, so equal timestamps
                // compare as 0.
                result = 0;
            }

            return result;
        }
    };
    /**
     * The page request in flight; while non-null no new request is sent, and processMessage
     * handles a HistoryVL only if it is this exact object.
     */
    protected HistoryVL currentPagination;
    /**
     * Set once a page comes back short, which stops askForNewPaginatedObjects and hides the
     * adapter's loader row.
     */
    protected boolean paginatedMaxReached = false;
    /**
     * Rows asked for per page request, and the threshold a page's count is checked against.
     */
    protected int paginationSize = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return loadView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Data is reset before the view is built, so the adapter's first setItems sees an empty
        // history and the current open chats.
        initData();
        initView(v);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Kept so that the next rebuild in setActivitiesToAdapter can scroll back to where the
        // user was.
        if (rvActivities != null)
            lastFirstVisiblePosition = ((LinearLayoutManager)rvActivities.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for these classes so their change notifications reach processMessage while the
        // fragment is in front.
        MessageVO.addSubscriberForClass(MessageVO.class, this);
        MessageVL.addSubscriberForClass(MessageVL.class, this);
        ExternUserVO.addSubscriberForClass(ExternUserVO.class, this);
        // History and paging are reset on every resume, so pages are fetched again from offset 0
        // as the user scrolls.
        initData();
        updateData();
        // Ends any refresh spinner left running by a pull-to-refresh, then turns the adapter's
        // loader row back on.
        swipeRefreshLayout.setRefreshing(false);

        activitiesAdapter.setShowLoader(true);
    }

    @Override
    public void updateData() {
        // Keeps the previous open list, because refreshOpenChats replaces chatsVL. Example: open
        // before {A, B}, open now {B}, so A is added to the history. Without the chat class
        // chatsVL is not replaced and nothing moves.
        ExternUserGroupVL chats = chatsVL;
        refreshOpenChats();

        HistoryVL chatConvs = new HistoryVL();

        // Groups that are no longer open are moved to the history list
        for (ExternUserGroupVO group:chats) {
            if (!chatsVL.containsExternUserGroupWithId(group.getExternUserGroupId()))
                chatConvs.add(group);
        }

        // addOrUpdateItems is used rather than add, so a group that is moved again on a later call
        // is updated in place.
        activitiesVL.addOrUpdateItems(chatConvs);
        setActivitiesToAdapter();
        if (activitiesAdapter != null)
            activitiesAdapter.notifyDataSetChanged();

        // The parent's updateData runs after the adapter already holds the rebuilt list.
        super.updateData();

    }



    /**
     * Appends a received page, then decides whether paging is over. Example: 30 items held, a page
     * with count 15 adds only 9, so 39 - 30 = 9 differs from 15 and no further pages are
     * requested.
     */
    private void updateData(HistoryVL aux) {
        int current = activitiesVL.size();

        activitiesVL.addAll(aux);

        int limit = aux.getCount();

        // Paging also ends when the page's own count is below paginationSize, or when addAll added
        // a different number of items than that count.
        if (limit < paginationSize ||
                activitiesVL.size() - current != limit) {
            paginatedMaxReached = true;
            activitiesAdapter.setShowLoader(false);
        }

        // Rebuilds the merged list so the new page shows up under its time headers.
        updateData();
    }

    /**
     * Looks up the chat activity class by name; if loading it fails, the open chats stay as they
     * were and are not reloaded.
     */
    private void refreshOpenChats() {
        // Chats are only available when the chat library is part of the build
        Class iClass;
        try {
            iClass = Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity");
        } catch (ClassNotFoundException e) {
            iClass = null;
        }
        if (iClass == null)
            return;

        chatsVL = getOpenChats();
    }

    @Override
    public String getTitle() {
        // The title is the localized text for this key.
        return Utils.getText("tmk267");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list_chat, menu);
        // Kept so that refreshMenu and refreshMenuPatients can change the patients icon after the
        // menu exists.
        innerMenu = menu;
        refreshMenu();
    }

    /**
     * Shows the patients icon only when an authenticated user is a partner, and hides it
     * otherwise. Does nothing until onCreateOptionsMenu has stored the menu.
     */
    public void refreshMenu() {
        MenuItem item;

        if (innerMenu == null)
            return;

        Boolean visible = false;
        item = innerMenu.findItem(R.id.menu_patients_icon);
        if (MediktorApp.getInstance().isAuthenticatedUser()) {
            visible = MediktorApp.getInstance().getExternUser().isPartner();
            if (visible) {
                if (item != null) {
                    item.setVisible(visible);
                }
            }
            else
                item.setVisible(visible);
        }
        else
            item.setVisible(visible);


    }

    /**
     * Counts the active links in the response and collects them into chatlists. The icon becomes
     * visible when at least one link is active or the current user is a partner.
     */
    public void refreshMenuPatients(ExternUserListResponse response) {
        int nOfPatients;
        MenuItem item;
        ExternUserExternUserVL listPatients = response.getResultList();

        nOfPatients = 0;
        chatlists.clear();
        if (listPatients.size() > 0) {
            for (ExternUserExternUserVO externUserExternUserVO : listPatients) {
                // Inactive links are neither counted nor passed to the adapter.
                if (externUserExternUserVO.getActive()) {
                    nOfPatients++;
                    chatlists.add(externUserExternUserVO);
                }
            }
        }

        Boolean visible = false;
        if (nOfPatients > 0)
            visible = true;
        // The visibility is worked out before this check, but it is applied only once the menu
        // exists.
        if (innerMenu == null)
            return;
        if (MediktorApp.getInstance().getExternUser().isPartner())
            visible = true;
        item = innerMenu.findItem(R.id.menu_patients_icon);
        if (visible) {
            if (item != null) {
                item.setVisible(visible);
            }
        }
        else
            item.setVisible(visible);


        activitiesAdapter.setVips(chatlists);
        activitiesAdapter.notifyDataSetChanged();

    }

    /**
     * Same active-only filtering as refreshMenuPatients, but it leaves the menu untouched and only
     * updates the adapter's vips.
     */
    public void refreshMenuDoctors(ExternUserListResponse response) {
        ExternUserExternUserVL listDoctors = response.getResultList();

        chatlists.clear();
        if (listDoctors.size() > 0) {
            for (ExternUserExternUserVO externUserExternUserVO : listDoctors) {
                if (externUserExternUserVO.getActive()) {
                    chatlists.add(externUserExternUserVO);
                }
            }
        }


        activitiesAdapter.setVips(chatlists);
        activitiesAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the patients item; any other item is handed to the parent.
        if (item.getItemId() == R.id.menu_patients_icon) {
            navigateToPatients();
        } else return super.onOptionsItemSelected(item);
        return true;
    }


    private View loadView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Passing false for attach lets the fragment framework add the view to the parent itself.
        View container = inflater.inflate(R.layout.layout_activities, parent, false);
        return container;
    }

    /**
     * Drops all loaded history and clears the in-flight request reference, so the next
     * askForNewPaginatedObjects starts again at offset 0.
     */
    private void initData() {
        activitiesVL = new HistoryVL();
        paginatedMaxReached = false;
        currentPagination = null;
        refreshOpenChats();
    }

    protected ExternUserGroupVL getOpenChats() {
        // Takes every group with status OPEN, then keeps those where the chosen user
        // (externUserId, or the logged-in user if that is null) is a member.
        ExternUserGroupVL chatsVL = MediktorApp.getBO(ExternUserGroupBO.class).getGroupsWithStatus(GroupStatus.OPEN);
        return chatsVL.filterGroupsWhereExternUserIsMember(
                (externUserId != null ? externUserId : MediktorApp.getInstance().getExternUserId()));
    }

    protected void loadChats() {

    }

    private void initView(View v) {
        rvActivities = (RecyclerView) v.findViewById(R.id.rv_activities);
        // The adapter is created through the app instance rather than with new; its
        // lastObjectReached callback is what drives paging.
        activitiesAdapter = MediktorApp.getInstance().getNewInstance(ActivitiesAdapter.class);
        activitiesAdapter.lastObjectReached = () -> askForNewPaginatedObjects();
        rvActivities.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvActivities.setAdapter(activitiesAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        // Fills the adapter at once, even though no history page has arrived yet.
        setActivitiesToAdapter();
        UIUtils.stylizeSwipe(swipeRefreshLayout);
        // A pull-to-refresh runs the same reset-and-rebuild sequence as onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                updateData();
                swipeRefreshLayout.setRefreshing(false);
                activitiesAdapter.setShowLoader(true);
            }
        });
    }

    /**
     * Builds the merged list and pushes it to the adapter. Unlike the no-argument version, it does
     * not scroll to lastFirstVisiblePosition.
     */
    protected void setActivitiesToAdapter(HistoryVL activitiesVL) {
        List<GenericVO> activities = getFullOrderedActivity();
        if (activitiesAdapter != null) {
            activitiesAdapter.setItems(activities, (externUserId != null ? null : MediktorApp.getInstance().getExternUserId()));
            activitiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the merged list and scrolls to the saved position. It does nothing before initView
     * has created the adapter.
     */
    protected void setActivitiesToAdapter() {
        List<GenericVO> activities = new ArrayList<>();
        if (activitiesAdapter != null) {
            activities = getFullOrderedActivity();
            activitiesAdapter.setItems(activities, (externUserId != null ? null : MediktorApp.getInstance().getExternUserId()));
            ((LinearLayoutManager)rvActivities.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
            activitiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Produces the final row order: a header and the open chats sorted by COMPARATOR_ACTIVITY,
     * then a second header and the dated history. Example: 2 open chats and 5 history items give
     * header, chat, chat, header, then the history rows with their own range headers.
     */
    private List<GenericVO> getFullOrderedActivity() {
        List<GenericVO> activities = new ArrayList<>();


        Class iClass;
        try {
            iClass = Class.forName("com.zenrolia.mediktor.chatlib.view.activity.ChatActivity");
        } catch (ClassNotFoundException e) {
            iClass = null;
        }

        if (iClass != null) {

            // Runs only when the chat class loads, so open chats appear only in builds that
            // include it.
            Collections.sort(chatsVL, ExternUserGroupVL.COMPARATOR_ACTIVITY);

            if (chatsVL != null && chatsVL.size() > 0) {
                // A bare GenericVO whose only field is an html message acts as a section header
                // row.
                GenericVO genericVO = new GenericVO();
                genericVO.setHtmlMessage(Utils.getText("tmk273"));
                activities.add(genericVO);
            }
            activities.addAll(chatsVL);
        }
        // The history header is added only when at least one history item exists, and the same
        // applies to the open chats header.
        if (activitiesVL != null && activitiesVL.size() > 0) {
            GenericVO genericVO = new GenericVO();
            genericVO.setHtmlMessage(Utils.getText("chat.mensajesAnteriores"));
            activities.add(genericVO);
        }
        activities.addAll(getActivitiesOrderedByDate(activitiesVL));
        return activities;
    }

    private void navigateToPatients() {
        // Starts the patients screen from the app's current activity, resolved through
        // getExtendedClass, and does nothing if there is no current activity.
        Activity activity = MediktorApp.getInstance().getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, MediktorApp.getInstance().getExtendedClass(PatientsActivity.class));
            activity.startActivity(intent);
        }
    }

    /**
     * Sorts the given list in place with the newest-first comparator, then copies groups and
     * sessions into a new list. A header row is added before the first item of each older time
     * range.
     */
    protected List<GenericVO> getActivitiesOrderedByDate(List<GenericVO> activitiesVL) {
        List<GenericVO> activities = new ArrayList<>();

        Collections.sort(activitiesVL, comparator);

        Date currentDate = new Date();

        // Cutoffs are taken back from now: 7 days, 1, 3 and 6 months, then 1, 2, 3 and 5 years,
        // each computed from a fresh copy of the current date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date date1DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, -1);
        Date date2DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, -3);
        Date date3DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, -6);
        Date date4DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.YEAR, -1);
        Date date5DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.YEAR, -2);
        Date date6DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.YEAR, -3);
        Date date7DAgo = cal.getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.YEAR, -5);
        Date date8DAgo = cal.getTime();

        // Each flag records whether the header of its time range was already added
        boolean oneWeekAgo = false;
        boolean oneMonthAgo = false;
        boolean threeMonthsAgo = false;
        boolean sixMonthsAgo = false;
        boolean oneYearAgo = false;
        boolean twoYearsAgo = false;
        boolean threeYearsAgo = false;

        // Because the input is sorted newest first, each range's header is added once, directly
        // before the first item in that range, and rows come out grouped.
        for (Object obj:activitiesVL) {
            if (obj instanceof ExternUserGroupVO) {
                ExternUserGroupVO chat = (ExternUserGroupVO)obj;
                // Rows that already carry an html message are skipped; bare header GenericVOs are
                // skipped anyway, since only groups and sessions are copied.
                if (chat.getHtmlMessage() == null) {
                    // Items newer than a week get no header. Example: an item from 20 days ago
                    // falls between the week and month cutoffs, so the header built from key tmk81
                    // with tmk22 goes in first.
                    if (date1DAgo.before(chat.getLastActivityDate())) {
                        activities.add(chat);

                    } else if (date1DAgo.after(chat.getLastActivityDate()) && date2DAgo.before(chat.getLastActivityDate())) {
                        if (!oneWeekAgo) {
                            GenericVO genericVO = new GenericVO();
                            // Every header uses the tmk81 template with %TEMPORALIDAD_EVAL%
                            // replaced by a different key for each range: tmk22 up to tmk28, from
                            // the one-week range to the three-to-five-year range.
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk22")));
                            activities.add(genericVO);
                            oneWeekAgo = true;
                        }
                        activities.add(chat);
                    } else if (date2DAgo.after(chat.getLastActivityDate()) && date3DAgo.before(chat.getLastActivityDate())) {
                        if (!oneMonthAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk23")));
                            activities.add(genericVO);
                            oneMonthAgo = true;
                        }
                        activities.add(chat);
                    } else if (date3DAgo.after(chat.getLastActivityDate()) && date4DAgo.before(chat.getLastActivityDate())) {
                        if (!threeMonthsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk24")));
                            activities.add(genericVO);
                            threeMonthsAgo = true;
                        }
                        activities.add(chat);
                    } else if (date4DAgo.after(chat.getLastActivityDate()) && date5DAgo.before(chat.getLastActivityDate())) {
                        if (!sixMonthsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk25")));
                            activities.add(genericVO);
                            sixMonthsAgo = true;
                        }
                        activities.add(chat);
                    } else if (date5DAgo.after(chat.getLastActivityDate()) && date6DAgo.before(chat.getLastActivityDate())) {
                        if (!oneYearAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk26")));
                            activities.add(genericVO);
                            oneYearAgo = true;
                        }
                        activities.add(chat);
                    } else if (date6DAgo.after(chat.getLastActivityDate()) && date7DAgo.before(chat.getLastActivityDate())) {
                        if (!twoYearsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk27")));
                            activities.add(genericVO);
                            twoYearsAgo = true;
                        }
                        activities.add(chat);
                    } else if (date7DAgo.after(chat.getLastActivityDate()) && date8DAgo.before(chat.getLastActivityDate())) {
                        if (!threeYearsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk28")));
                            activities.add(genericVO);
                            threeYearsAgo = true;
                        }
                        activities.add(chat);
                    }
                }
            }
            else if (obj instanceof SessionVO) {
                SessionVO session = (SessionVO)obj;
                // As with groups, a session that already has an html message is left out.
                if (session.getHtmlMessage() == null) {
                    if (date1DAgo.before(session.getDate())) {
                        activities.add(session);

                    } else if (date1DAgo.after(session.getDate()) && date2DAgo.before(session.getDate())) {
                        if (!oneWeekAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk22")));
                            activities.add(genericVO);
                            oneWeekAgo = true;
                        }
                        activities.add(session);
                    } else if (date2DAgo.after(session.getDate()) && date3DAgo.before(session.getDate())) {
                        if (!oneMonthAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk23")));
                            activities.add(genericVO);
                            oneMonthAgo = true;
                        }
                        activities.add(session);
                    } else if (date3DAgo.after(session.getDate()) && date4DAgo.before(session.getDate())) {
                        if (!threeMonthsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk24")));
                            activities.add(genericVO);
                            threeMonthsAgo = true;
                        }
                        activities.add(session);
                    } else if (date4DAgo.after(session.getDate()) && date5DAgo.before(session.getDate())) {
                        if (!sixMonthsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk25")));
                            activities.add(genericVO);
                            sixMonthsAgo = true;
                        }
                        activities.add(session);
                    } else if (date5DAgo.after(session.getDate()) && date6DAgo.before(session.getDate())) {
                        if (!oneYearAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk26")));
                            activities.add(genericVO);
                            oneYearAgo = true;
                        }
                        activities.add(session);
                    } else if (date6DAgo.after(session.getDate()) && date7DAgo.before(session.getDate())) {
                        if (!twoYearsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk27")));
                            activities.add(genericVO);
                            twoYearsAgo = true;
                        }
                        activities.add(session);
                    } else if (date7DAgo.after(session.getDate()) && date8DAgo.before(session.getDate())) {
                        if (!threeYearsAgo) {
                            GenericVO genericVO = new GenericVO();
                            genericVO.setHtmlMessage(Utils.replaceText(Utils.getText("tmk81"), "%TEMPORALIDAD_EVAL%", Utils.getText("tmk28")));
                            activities.add(genericVO);
                            threeYearsAgo = true;
                        }
                        activities.add(session);
                    }
                }
            }
        }
        return activities;
    }

    /**
     * Saves the layout manager's state around the rebuild, so a live update does not move the list
     * to the position restored by setActivitiesToAdapter.
     */
    protected void refreshRVActivitiesWithoutScrolling() {
        Parcelable recyclerViewState;
        recyclerViewState = rvActivities.getLayoutManager().onSaveInstanceState();
        updateData();
        rvActivities.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage msg) {
        super.processMessage(params, msg);

        // Notifications are handled one at a time, so two of them cannot rebuild the list or
        // change the paging state at the same moment.
        synchronized (this) {
            if (msg instanceof HistoryVL) {
                // Only the response to the outstanding request is used; any other HistoryVL
                // notification is ignored.
                if (msg == currentPagination) {
                    if (rvActivities != null)
                        lastFirstVisiblePosition = ((LinearLayoutManager)rvActivities.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // Cleared before the page is appended, so the next lastObjectReached can send
                    // a new request.
                    currentPagination = null;
                    updateData((HistoryVL)msg);
                }

            } else if (msg instanceof MessageVO) {
                boolean needsRefresh = true;
                String groupId = ((MessageVO)msg).getGroupId();
                // The adapter first tries to update only the row of this message's group; the list
                // is rebuilt only when the adapter reports that it could not.
                if (activitiesAdapter != null)
                    needsRefresh = !activitiesAdapter.refreshMessageGroup(groupId);

                if (needsRefresh)
                    refreshRVActivitiesWithoutScrolling();

            } else if (msg instanceof MessageVL) {
                // A change to a whole message list always rebuilds the list, keeping the scroll
                // position.
                refreshRVActivitiesWithoutScrolling();
            }
            else if (msg instanceof ExternUserGroupVO ||
                    msg instanceof ExternUserGroupVL ||
                    msg instanceof ExternUserVO)
                refreshRVActivitiesWithoutScrolling();
        }
    }


    public String getExternUserId() {
        return externUserId;
    }

    /**
     * Read by getOpenChats, setActivitiesToAdapter and the page requests, so a new value takes
     * effect on the next initData or updateData.
     */
    public void setExternUserId(String externUserId) {
        this.externUserId = externUserId;
    }



    /**
     * Sends a page request unless paging has ended or one is already in flight. Example: with 30
     * history items held, it asks for 15 items at offset 30, and the reply comes back through
     * processMessage because the fragment subscribes to the request.
     */
    public void askForNewPaginatedObjects() {
        if (paginatedMaxReached || currentPagination != null)
            return;
        else {
            currentPagination = new HistoryVL();
            currentPagination.setExternUserId(externUserId);
            currentPagination.setOffset(activitiesVL.size());
            currentPagination.setCount(paginationSize);
            currentPagination.addSubscriber(this);
            MediktorApp.getBO(SessionBO.class).doGetHistory(currentPagination, true);
        }
    }


}
