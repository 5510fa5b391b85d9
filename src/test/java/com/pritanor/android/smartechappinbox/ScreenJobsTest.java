/*
 * Robolectric tests of the inbox screen as a whole: row classes per message type, the empty state,
 * embedding as a fragment, paging both ways, swipe dismissal, viewed and clicked marking, action
 * buttons, the category filter and local broadcasts. Each test serves messages through the host,
 * usually starts and syncs the module, and then opens the screen. openInbox here does not sync, so
 * a test can choose what happens first. The assertions read the adapter's list through shownTrids,
 * the server's request log, host.events and the host's message store.
 */
package com.pritanor.android.smartechappinbox;

import static com.pritanor.android.smartechappinbox.InboxTestHost.message;
import static com.pritanor.android.smartechappinbox.InboxTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.pritanor.android.smartechappinbox.categorychips.CategoryChipController;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxMessageParser;
import com.pritanor.android.smartechappinbox.views.SMTInboxAudioView;
import com.pritanor.android.smartechappinbox.views.SMTInboxCarouselView;
import com.pritanor.android.smartechappinbox.views.SMTInboxGifMessageView;
import com.pritanor.android.smartechappinbox.views.SMTInboxImageMessageView;
import com.pritanor.android.smartechappinbox.views.SMTInboxSimpleMessageView;
import com.pritanor.android.smartechappinbox.views.activity.SMTInboxActivity;
import com.pritanor.android.smartechappinbox.views.adapter.CategoryAdapter;
import com.pritanor.android.smartechappinbox.views.adapter.SMTInboxNotificationAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The inbox screen as the host opens it, on messages synced from the stand-in inbox API, and the
 * rules the screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ScreenJobsTest {
    private InboxTestHost host;
    private SMTInboxActivity screen;
    private RecyclerView list;
    /**
     * The list's adapter, which is read directly so assertions see the shown data, not only the
     * laid-out rows.
     */
    private SMTInboxNotificationAdapter adapter;

    @Before
    public void setUp() throws Exception {
        host = new InboxTestHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openInbox() {
        // Unlike the media tests, this does not start or sync the module, so each test decides
        // whether the store is filled before the screen opens.
        screen = host.openInbox();
        list = screen.findViewById(R.id.notifications_list);
        adapter = (SMTInboxNotificationAdapter) list.getAdapter();
    }

    /**
     * Returns the trids in the adapter's current order, which reflects filtering, dismissal and
     * paging.
     */
    private List<String> shownTrids() {
        List<String> trids = new ArrayList<>();
        for (SMTInboxMessageData message : adapter.getNotificationList()) {
            trids.add(message.getSmtPayload().getTrid());
        }
        return trids;
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int backgroundOf(View view) {
        // getCreatedFromResId only identifies drawables loaded from a resource, which is how
        // backgrounds are compared here.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void serve(int count, String... categories) throws Exception {
        List<JSONObject> served = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Message i takes categories[min(i - 1, last)], so the last category repeats; serve(3,
            // "A", "B") gives m1 A, m2 B, m3 B. Timestamps are i * 10.
            served.add(message("m" + i, categories[Math.min(i - 1, categories.length - 1)], i * 10));
        }
        host.serve(served);
    }

    @Test
    public void opensInboxWithOneRowTypePerMessageType() {
        host.startAndSync();
        openInbox();
        // The sample file holds seven messages, one row per message type, with a second simple row
        // at the end.
        assertEquals(7, adapter.getItemCount());
        List<Class<?>> rowTypes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rowTypes.add(row(i).getClass());
        }
        assertEquals(Arrays.asList(SMTInboxSimpleMessageView.class, SMTInboxImageMessageView.class, SMTInboxGifMessageView.class,
                SMTInboxAudioView.class, SMTInboxCarouselView.class, SMTInboxCarouselView.class, SMTInboxSimpleMessageView.class), rowTypes);
        View first = row(0);
        assertEquals("Weekend sale", ((TextView) first.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("Two days only", ((TextView) first.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals("Up to 50% off this weekend.", ((TextView) first.findViewById(R.id.tv_message_body)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_timestamp)).getText().toString().endsWith("ago"));
        // The last simple message has no subtitle, so its subtitle view is GONE.
        assertEquals(View.GONE, row(6).findViewById(R.id.tv_subtitle).getVisibility());
        // A row that has not been clicked is bound with grey_rounded_color; after a click it turns
        // to white_rounded_corner, as the tap test checks.
        assertEquals(R.drawable.grey_rounded_color, backgroundOf(first));
        assertEquals(View.GONE, screen.findViewById(R.id.txtDataNotAvailableView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_layout_left).getVisibility());
        screen.findViewById(R.id.toolbar_layout_left).performClick();
        // The left toolbar control closes the screen when it is opened as an activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyInboxShowsItsTextAndFetchesAll() throws Exception {
        host.serve(Collections.emptyList());
        // The module starts against an empty server, so its single sync request leaves the store
        // empty.
        host.startModule(host.settings(true));
        waitFor(() -> host.server.getRequests().size() == 1);
        openInbox();
        waitFor(() -> host.server.getRequests().size() == 2);
        // With nothing stored, the screen's own fetch, the second request, sends timestamp "-1".
        assertEquals("-1", host.server.getRequests().get(1).get("timestamp"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtDataNotAvailableView).getVisibility());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void embedsTheInboxInTheHostContainerWithoutBackControl() {
        host.startAndSync();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The theme is set before setup, because the inbox's Material widgets need a Material
        // theme when they inflate.
        activity.setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        // 4242 is only the id that displayAppInbox looks up; any id of a view in this activity
        // would do.
        container.setId(4242);
        activity.setContentView(container);
        SmartechAppInbox inbox = SmartechAppInbox.getInstance(new WeakReference<>(host.app));

        // Clearing logs ensures the search below sees only the message from this call.
        ShadowLog.clear();
        // Container id 0 is rejected: no "InBox" fragment is added and a message about the
        // container id is logged.
        inbox.displayAppInbox(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InBox"));
        assertTrue(ShadowLog.getLogsForTag(SmartechAppInbox.class.getName()).stream()
                .anyMatch(item -> item.msg.contains("valid container id")));

        inbox.displayAppInbox(activity, 4242);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("InBox");
        assertNotNull(fragment);
        assertEquals(container, fragment.getView().getParent());
        // Embedded, the inbox hides its back control, because the host activity owns navigation.
        assertEquals(View.GONE, container.findViewById(R.id.toolbar_layout_left).getVisibility());
        assertEquals(7, ((RecyclerView) container.findViewById(R.id.notifications_list)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h500dp")
    public void pullToRefreshShowsNewerAndScrollEndLoadsOlder() throws Exception {
        serve(12, "A");
        host.startAndSync();
        openInbox();
        // The first load shows 10 of the 12 served messages.
        assertEquals(10, adapter.getItemCount());

        List<JSONObject> served = new ArrayList<>();
        served.add(message("m0", "A", 0));
        for (int i = 1; i <= 12; i++) {
            served.add(message("m" + i, "A", i * 10));
        }
        // The server now also has m0; the refresh asks for the latest messages and adds it.
        host.serve(served);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swiperefreshLayout);
        // The private listener is called, because no pull gesture is simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 11 is the first page of 10 plus m0.
        waitFor(() -> adapter.getItemCount() == 11);
        assertEquals("latest", host.server.getRequests().get(1).get("direction"));
        assertEquals("m0", shownTrids().get(0));

        // Scrolling far past the end triggers the load of older messages.
        list.scrollBy(0, 100_000);
        // 13 adds m11 and m12, the two messages the first page left out.
        waitFor(() -> adapter.getItemCount() == 13);
        assertEquals("earliest", host.server.getRequests().get(2).get("direction"));
        assertEquals(Arrays.asList("m11", "m12"), shownTrids().subList(11, 13));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarFragment).getVisibility());
    }

    @Test
    public void loadMoreButtonOfAShortListLoadsOlder() throws Exception {
        serve(2, "A");
        host.startAndSync();
        openInbox();
        // Two rows cannot fill the screen enough to scroll, so the Load more button stands in for
        // the end-of-scroll load.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLoadMore).getVisibility());
        serve(5, "A");
        screen.findViewById(R.id.btnLoadMore).performClick();
        // The "earliest" fetch brings the list to all five messages now served.
        waitFor(() -> adapter.getItemCount() == 5);
        assertEquals("earliest", host.server.getRequests().get(1).get("direction"));
    }

    /**
     * Calls the ItemTouchHelper's callback directly with a LEFT swipe, found among the list's item
     * decorations, because no gesture is simulated.
     */
    private void swipe(int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeDismissesTheRowAndRefreshesChips() throws Exception {
        // m1 is in category A and m2 in B, so each row has its own chip.
        serve(2, "A", "B");
        host.startAndSync();
        openInbox();
        ChipGroup chips = screen.findViewById(R.id.chipGroup);
        assertEquals(2, chips.getChildCount());
        host.events.clear();

        swipe(1);
        assertEquals(Collections.singletonList("m1"), shownTrids());
        // The single recorded event is the one the dismissal sends.
        assertEquals(Collections.singletonList(47), host.eventIds());
        // The store keeps the dismissed message with status "dismissed"; it is only removed from
        // the shown list.
        assertEquals("dismissed", host.store().getInboxMessageByIdAndIdentity("m2", "").getSmtPayload().getStatus());
        // B's chip goes once no message is left in that category.
        assertEquals(1, chips.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.txtDataNotAvailableView).getVisibility());

        // With "A" selected, the last row goes: the chip and its selection stay, once each.
        tapCategory("A");
        // Swiping the last row under filter A empties the list but keeps the A chip and the
        // selection, with no duplicates.
        swipe(0);
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtDataNotAvailableView).getVisibility());
        assertEquals(1, chips.getChildCount());
        assertEquals(Collections.singletonList("A"), CategoryChipController.INSTANCE.getSelectedCategoriesList());
        // Selecting it again, with no message left in it, filters to nothing.
        tapCategory("A");
        // The first tap clears A and the second selects it again; since A has no messages left,
        // the list stays empty.
        tapCategory("A");
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h500dp")
    public void rowsOnScreenAreMarkedViewedAfterLayoutAndScroll() throws Exception {
        serve(8, "A");
        host.startAndSync();
        // The wait covers the eight events from syncing, so that clearing afterwards leaves only
        // the viewed events.
        waitFor(() -> host.events.size() == 8);
        host.events.clear();
        // m2 is marked clicked before the screen opens, so becoming visible must not turn it back
        // to viewed.
        SmartechAppInbox.getInstance(new WeakReference<>(host.app)).markMessageAsClicked("", host.store().getInboxMessageByIdAndIdentity("m2", ""));
        openInbox();
        RecyclerView.LayoutManager layout = list.getLayoutManager();
        int lastShown = ((androidx.recyclerview.widget.LinearLayoutManager) layout).findLastVisibleItemPosition();
        // lastShown below 7 keeps m8 off screen on the first layout.
        assertTrue(lastShown < 7);
        // m2 was clicked already: only the other rows on screen are marked viewed.
        assertEquals(lastShown, host.events.size() - 1);
        assertEquals("viewed", host.store().getInboxMessageByIdAndIdentity("m1", "").getSmtPayload().getStatus());
        assertEquals("clicked", host.store().getInboxMessageByIdAndIdentity("m2", "").getSmtPayload().getStatus());
        assertEquals("delivered", host.store().getInboxMessageByIdAndIdentity("m8", "").getSmtPayload().getStatus());

        list.smoothScrollToPosition(7);
        // Three seconds of main-looper time let the smooth scroll finish, so m8 comes on screen
        // and is marked viewed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "viewed".equals(host.store().getInboxMessageByIdAndIdentity("m8", "").getSmtPayload().getStatus()));
    }

    @Test
    public void tapsOnTheRowAndItsActionButtonsRecordClicks() {
        host.startAndSync();
        openInbox();
        waitFor(() -> host.events.size() >= 8);
        host.events.clear();
        View first = row(0);
        first.performClick();
        // A row tap records one event and sets the stored status to "clicked".
        assertEquals(Collections.singletonList(46), host.eventIds());
        // The recorded link has the trid appended in its query.
        assertEquals("https://shop.example/msg-simple?__sta=inbox&__stm_id=msg-simple", host.events.get(0).getPayload().get("inboxClickLink"));
        assertEquals("clicked", host.store().getInboxMessageByIdAndIdentity("msg-simple", "").getSmtPayload().getStatus());
        // The payload keeps its trid, and the row turns to the clicked background.
        assertEquals("msg-simple", adapter.getItemFromPosition(0).getSmtPayload().getTrid());
        assertEquals("clicked", adapter.getItemFromPosition(0).getSmtPayload().getStatus());
        assertEquals(R.drawable.white_rounded_corner, backgroundOf(first));

        TextView left = first.findViewById(R.id.tv_action_btn_left);
        TextView middle = first.findViewById(R.id.tv_action_btn_middle);
        assertEquals("Shop now", left.getText().toString());
        assertEquals("Copy code", middle.getText().toString());
        // An empty third slot is INVISIBLE, not GONE, so the two used buttons keep their
        // positions.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_action_btn_right).getVisibility());
        left.performClick();
        assertEquals("https://shop.example/sale", host.events.get(1).getPayload().get("inboxClickLink"));
        middle.performClick();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts its text on the clipboard.
        assertEquals("SALE50", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // config app 1: the copy also opens the deeplink.
        assertEquals("https://shop.example/code", host.events.get(2).getPayload().get("inboxClickLink"));
    }

    @Test
    public void actionButtonsFillThreeSlotsWithNormalAndCopyOnly() throws Exception {
        host.startAndSync();
        openInbox();
        SMTInboxSimpleMessageView view = new SMTInboxSimpleMessageView(screen, null);
        // Buttons of types 1 and 2 take slots in order and type 9 is skipped, so One, Two and
        // Three fill the three slots and Four is dropped.
        String buttons = "[{\"actionName\":\"One\",\"aTyp\":1},{\"actionName\":\"Other\",\"aTyp\":9},{\"actionName\":\"Two\",\"aTyp\":2},"
                + "{\"actionName\":\"Three\",\"aTyp\":1},{\"actionName\":\"Four\",\"aTyp\":1}]";
        view.setNotificationData(new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease(
                "{\"trid\":\"t\",\"status\":\"viewed\",\"actionButton\":" + buttons + "}"));
        assertEquals("One", ((TextView) view.findViewById(R.id.tv_action_btn_left)).getText().toString());
        assertEquals("Two", ((TextView) view.findViewById(R.id.tv_action_btn_middle)).getText().toString());
        assertEquals("Three", ((TextView) view.findViewById(R.id.tv_action_btn_right)).getText().toString());
        // Status "viewed" gets the white background, and "delivered" gets the grey one below.
        assertEquals(R.drawable.white_rounded_corner, backgroundOf(view));
        view.setNotificationData(new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease(
                "{\"trid\":\"u\",\"status\":\"delivered\",\"actionButton\":[{\"actionName\":\"Other\",\"aTyp\":9}]}"));
        // With no usable button, the whole action container is GONE.
        assertEquals(View.GONE, view.findViewById(R.id.layout_actionbtn_container).getVisibility());
        assertEquals(R.drawable.grey_rounded_color, backgroundOf(view));

        // Each pair is a message type and its expected view type; "simple" and an unrecognised
        // type both map to 1.
        for (String[] typeAndRow : new String[][]{{"audio", "3"}, {"image", "2"}, {"carousel_landscape", "4"},
                {"carousel_portrait", "5"}, {"gif", "6"}, {"simple", "1"}, {"unknown", "1"}}) {
            adapter.setMessages(Collections.singletonList(new SMTInboxMessageParser()
                    .parseInboxMessageJson$SmartechAppInbox_prodRelease("{\"type\":\"" + typeAndRow[0] + "\"}")));
            // The message in the assertion is the type name, so a failure reports which type
            // mapped wrongly.
            assertEquals(typeAndRow[0], Integer.parseInt(typeAndRow[1]), adapter.getItemViewType(0));
        }
    }

    /** Opens the filter popup and taps the row of the named category. */
    private void tapCategory(String name) {
        // Each call opens the popup, so getLatestPopupWindow returns the one just shown.
        screen.findViewById(R.id.toolbar_option_menu).performClick();
        RecyclerView categories = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view_category);
        CategoryAdapter categoryAdapter = (CategoryAdapter) categories.getAdapter();
        for (int i = 0; i < categoryAdapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder instead of reading laid-out rows, and
            // only the checkbox whose name matches is clicked.
            CategoryAdapter.CategoryViewHolder holder = categoryAdapter.onCreateViewHolder(categories, 0);
            categoryAdapter.onBindViewHolder(holder, i);
            if (holder.getCategory_name().getText().toString().equals(name)) {
                holder.getCategory_checkbox().performClick();
            }
        }
        // Advancing the main looper 100 ms runs the filter and chip updates the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void categoryPopupShowsChipsAndFiltersTheList() throws Exception {
        // The categories are A, B, A, so filtering on B leaves only m2.
        serve(3, "A", "B", "A");
        host.startAndSync();
        openInbox();
        tapCategory("B");
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        // The popup stays open after a selection.
        assertTrue(popup.isShowing());
        RecyclerView categories = popup.getContentView().findViewById(R.id.recycler_view_category);
        // The popup lists two entries, one per distinct category.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(Collections.singletonList("m2"), shownTrids());
        assertEquals(Collections.singletonList("B"), CategoryChipController.INSTANCE.getSelectedCategoriesList());
        ChipGroup chips = screen.findViewById(R.id.chipGroup);
        Chip chipB = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            if (chip.getText().toString().equals("B")) {
                chipB = chip;
            } else {
                // Only the selected category's chip is visible; the others stay GONE.
                assertEquals(View.GONE, chip.getVisibility());
            }
        }
        assertEquals(View.VISIBLE, chipB.getVisibility());

        // Closing the chip clears the selection and shows every message again.
        chipB.performCloseIconClick();
        assertEquals(View.GONE, chipB.getVisibility());
        assertEquals(Arrays.asList("m1", "m2", "m3"), shownTrids());
        assertTrue(CategoryChipController.INSTANCE.getSelectedCategoriesList().isEmpty());
    }

    @Test
    public void localBroadcastsUpdateTheList() throws Exception {
        serve(3, "A");
        host.startAndSync();
        openInbox();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(host.app);
        // The trid extra selects which message a clicked or dismissed broadcast applies to.
        broadcasts.sendBroadcast(new Intent("com.smartech.EVENT_PN_CLICKED").putExtra("notification_trid", "m2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("clicked", adapter.getItemFromPosition(1).getSmtPayload().getStatus());

        broadcasts.sendBroadcast(new Intent("com.smartech.EVENT_PN_DISMISSED").putExtra("notification_trid", "m1"));
        shadowOf(Looper.getMainLooper()).idle();
        // m1 leaves the shown list after the dismissed broadcast.
        assertEquals(Arrays.asList("m2", "m3"), shownTrids());

        broadcasts.sendBroadcast(new Intent("com.smartech.EVENT_INBOX_REFRESH"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh broadcast the list is reloaded and m1 appears again, with a status
        // filled in.
        assertEquals(Arrays.asList("m1", "m2", "m3"), shownTrids());
        assertFalse(adapter.getItemFromPosition(0).getSmtPayload().getStatus().isEmpty());
    }
}
