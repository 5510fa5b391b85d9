/*
 * Exercises the inbox module the way a host app uses it: starting it, syncing, reading, paging,
 * marking, parsing and database upkeep. Each test gets a new InboxTestHost in setUp, which clears
 * the module's singletons and starts a local inbox API server over a copy of the sample messages.
 * The test then drives the module through SmartechAppInbox or the store. It asserts on the
 * requests the server logged, the stored rows, the recorded events and the callback log.
 * Background work is awaited with waitFor, which idles the main looper until a condition holds,
 * and tearDown stops the server.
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

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import com.pritanor.android.SMTActivityLifecycleCallback;
import com.pritanor.android.deeplink.SMTDeepLinkHandler;
import com.pritanor.android.inbox.SMTAppInboxData;
import com.pritanor.android.network.SMTEnumHttpMethodType;
import com.pritanor.android.network.models.SMTRequest;
import com.pritanor.android.network.models.SMTResponse;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabase;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseConstants;
import com.pritanor.android.smartechappinbox.network.NetworkWrapper;
import com.pritanor.android.smartechappinbox.network.listeners.SMTInboxCallback;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxResponse;
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxMessageParser;
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxParser;
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxMessageType;
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxRequestBuilder;
import com.pritanor.android.smartechappinbox.utility.SMTInboxDataType;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The module as the host starts and calls it, against the stand-in inbox API, and the rules
 * those calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private InboxTestHost host;
    private SmartechAppInbox inbox;

    @Before
    public void setUp() throws Exception {
        host = new InboxTestHost();
        // The host constructor has already cleared SmartechAppInbox's singleton, so getInstance
        // builds a new instance bound to this test's application rather than reusing the previous
        // test's.
        inbox = SmartechAppInbox.getInstance(new WeakReference<>(host.app));
    }

    @After
    public void tearDown() {
        // Each test starts its own server in the host constructor, so each one must be stopped
        // here.
        host.stop();
    }

    /**
     * Keeps the list order, so assertions on the result check both which messages came back and
     * their order.
     */
    private static List<String> trids(List<SMTInboxMessageData> messages) {
        List<String> trids = new ArrayList<>();
        for (SMTInboxMessageData message : messages) {
            trids.add(message.getSmtPayload().getTrid());
        }
        return trids;
    }

    /**
     * Looks rows up under the empty identity, which is what rows carry when no user identity has
     * been set; tests that set an identity do not use this helper.
     */
    private String storedStatus(String trid) {
        return host.store().getInboxMessageByIdAndIdentity(trid, "").getSmtPayload().getStatus();
    }

    /**
     * Installs a callback that appends "progress", "fail" or "success [trid, ...]" to the given
     * log in arrival order, then sends the built request. It returns the same list so callers can
     * waitFor on its size or contents.
     */
    private List<String> callbackLog(SMTAppInboxRequestBuilder.Builder builder, List<String> log) {
        builder.setCallback(new SMTInboxCallback() {
            @Override
            public void onInboxSuccess(List<SMTInboxMessageData> response) {
                log.add("success " + trids(response));
            }

            @Override
            public void onInboxFail() {
                log.add("fail");
            }

            @Override
            public void onInboxProgress() {
                log.add("progress");
            }
        });
        // Callbacks arrive after this returns, which is why callers wait on the log instead of
        // reading it at once.
        inbox.getAppInboxMessages(builder.build());
        return log;
    }

    @Test
    public void moduleStartSyncsAllThenLatestAndDismissesExpired() {
        // The store is empty at first start, so the first request has no anchor: timestamp "-1",
        // direction "latest" and the default limit of 10.
        host.startAndSync();
        Map<String, String> first = host.server.getRequests().get(0);
        assertEquals("latest", first.get("direction"));
        assertEquals("-1", first.get("timestamp"));
        assertEquals("10", first.get("limit"));
        assertEquals("app-1", first.get("appid"));
        assertEquals("guid-1", first.get("guid"));
        // Delivery events are recorded after storing, so they are awaited; all eight carry event
        // id 44.
        waitFor(() -> host.events.size() == 8);
        assertEquals(Collections.nCopies(8, 44), host.eventIds());
        // Expired and dismissed messages are not listed; the expired one is stored as delivered.
        assertEquals(7, host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()).size());
        assertEquals("delivered", storedStatus("msg-expired"));

        // The host starts the module again: the sync asks only for newer messages, the TTL check
        // dismisses the expired one, and nothing is stored or announced twice.
        long newest = host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()).get(0).getSmtPayload().getTimestamp();
        host.startModule(host.settings(true));
        // Both conditions are awaited together, because the second request and the dismissal of
        // the expired row are separate pieces of work.
        waitFor(() -> host.server.getRequests().size() == 2 && "dismissed".equals(storedStatus("msg-expired")));
        assertEquals(String.valueOf(newest), host.server.getRequests().get(1).get("timestamp"));
        assertEquals("latest", host.server.getRequests().get(1).get("direction"));
        // Still eight events: the second sync stores nothing twice, so no new delivery events are
        // announced.
        assertEquals(8, host.events.size());
    }

    @Test
    public void disabledInboxFetchesNothingAndRefusesRequests() throws Exception {
        ShadowLog.clear();
        host.startModule(host.settings(false));
        List<String> log = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.ALL), new ArrayList<>());
        // The sleep plus idle gives any stray background request or callback time to arrive, so
        // the empty assertions below are meaningful.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.server.getRequests().isEmpty());
        // A disabled inbox refuses the request without calling the callback at all, not even
        // onInboxFail.
        assertTrue(log.isEmpty());
        assertTrue(ShadowLog.getLogsForTag(SmartechAppInbox.class.getName()).stream()
                .anyMatch(item -> item.msg.contains("not initialized")));
        // Even when disabled, init still copies the base URL from the settings into
        // SMTInboxUtility's settings.
        assertEquals(SMTInboxUtility.INSTANCE.getInboxSettings().getBase_url(), host.server.getBaseUrl());
    }

    @Test
    public void readsStoredMessagesByTypeCategoryIdAndCount() {
        host.startAndSync();
        List<SMTInboxMessageData> all = inbox.getAppInboxMessages(SMTAppInboxMessageType.INBOX_MESSAGE);
        assertEquals(Arrays.asList("msg-simple", "msg-image", "msg-gif", "msg-audio", "msg-carousel-landscape",
                "msg-carousel-portrait", "msg-journey"), trids(all));
        // The category filter keeps the same newest-first order as the full listing and returns
        // only the rows whose category is "News".
        assertEquals(Arrays.asList("msg-image", "msg-gif", "msg-carousel-portrait"),
                trids(inbox.getAppInboxMessages(new ArrayList<>(Collections.singletonList("News")))));
        assertEquals("Weekend sale", inbox.getAppInboxMessageById("msg-simple").getSmtPayload().getTitle());
        assertNull(inbox.getAppInboxMessageById("no-such-trid"));

        inbox.markMessageAsViewed(inbox.getAppInboxMessageById("msg-gif"));
        // Viewing msg-gif moves one message from unread to read, so 1 + 6 still gives the total of
        // 7.
        assertEquals(1, inbox.getAppInboxMessageCount(SMTAppInboxMessageType.READ_MESSAGE));
        assertEquals(6, inbox.getAppInboxMessageCount(SMTAppInboxMessageType.UNREAD_MESSAGE));
        assertEquals(7, inbox.getAppInboxMessageCount(SMTAppInboxMessageType.ALL_MESSAGE));

        HashSet<String> names = new HashSet<>();
        for (SMTInboxCategory category : inbox.getAppInboxCategoryList()) {
            names.add(category.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Offers", "News", "Updates")), names);
    }

    @Test
    public void messagesBelongToTheIdentityTheyWereFetchedFor() {
        host.setIdentity("user-a");
        host.startAndSync();
        // The first sync sends the identity current at that time, and the stored rows are tied to
        // it.
        assertEquals("user-a", host.server.getRequests().get(0).get("identity"));
        assertEquals(7, inbox.getAppInboxMessages(SMTAppInboxMessageType.ALL_MESSAGE).size());
        host.setIdentity("user-b");
        // Reads filter by the identity current at read time, so after switching to user-b the same
        // rows no longer appear in lists, counts or lookups by id.
        assertTrue(inbox.getAppInboxMessages(SMTAppInboxMessageType.ALL_MESSAGE).isEmpty());
        assertEquals(0, inbox.getAppInboxMessageCount(SMTAppInboxMessageType.ALL_MESSAGE));
        assertNull(inbox.getAppInboxMessageById("msg-simple"));
    }

    @Test
    public void requestPagesOlderAndNewerFromTheRightAnchor() throws Exception {
        List<JSONObject> served = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // m1 is 10 minutes old and m12 is 120 minutes old, so the first sync with limit 10
            // stores m1 to m10, newest first.
            served.add(message("m" + i, "A", i * 10));
        }
        host.serve(served);
        host.startAndSync();
        assertEquals(10, host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()).size());

        // Load more: the next older page, anchored on the oldest stored message.
        List<String> log = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.EARLIEST).setLimit(1), new ArrayList<>());
        waitFor(() -> log.size() == 2);
        Map<String, String> request = host.server.getRequests().get(1);
        assertEquals("earliest", request.get("direction"));
        assertEquals("1", request.get("limit"));
        // The older page is anchored on the oldest stored row, m10, which is served.get(9).
        assertEquals(String.valueOf(served.get(9).getLong("timestamp")), request.get("timestamp"));
        assertEquals("progress", log.get(0));
        // The success list holds every stored row plus the newly fetched page, m1 to m11, not only
        // the one new message.
        assertTrue(log.get(1), log.get(1).startsWith("success [m1, m2,") && log.get(1).endsWith("m10, m11]"));

        // Refresh: only what is newer than the newest stored message.
        served.add(message("m0", "A", 0));
        host.serve(served);
        List<String> refresh = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.LATEST), new ArrayList<>());
        waitFor(() -> refresh.size() == 2);
        // The refresh is anchored on the newest stored row at that time, m1, which is
        // served.get(0); afterwards m0 to m11 are stored, 12 rows.
        assertEquals(String.valueOf(served.get(0).getLong("timestamp")), host.server.getRequests().get(2).get("timestamp"));
        assertEquals(12, host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()).size());
    }

    @Test
    public void categoryRequestFetchesOlderPagesUntilOneMatches() throws Exception {
        // Only an expired message served, so none is listed: no anchor, and the caller gets the
        // empty list.
        host.serve(Collections.singletonList(message("m0", "B", 0).put("app_inbox_ttl", InboxTestHost.utc(System.currentTimeMillis() - 60_000))));
        host.startModule(host.settings(true));
        waitFor(() -> host.server.getRequests().size() == 1);
        List<String> empty = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.ALL)
                .setCategory(Collections.singletonList("B")), new ArrayList<>());
        waitFor(() -> empty.contains("success []"));

        List<JSONObject> served = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Only m12, the oldest at 120 minutes, is in category "B", so a "B" request has to
            // page past the stored m1 to m10 to reach it.
            served.add(message("m" + i, i == 12 ? "B" : "A", i * 10));
        }
        host.serve(served);
        host.startAndSync();
        List<String> log = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.EARLIEST).setLimit(1)
                .setCategory(Collections.singletonList("B")), new ArrayList<>());
        waitFor(() -> log.contains("success [m12]"));
        List<Map<String, String>> requests = host.server.getRequests();
        assertEquals(5, requests.size());
        // The last request is anchored on m11 (served.get(10)). The page anchored on m10 returned
        // m11, which is not in "B", so paging moved the anchor to m11 and fetched m12.
        assertEquals(String.valueOf(served.get(10).getLong("timestamp")), requests.get(4).get("timestamp"));

        // No stored message in the category, and the older page holds only an expired one: the
        // anchor stays, so paging stops there.
        served.add(message("m13", "A", 130).put("app_inbox_ttl", InboxTestHost.utc(System.currentTimeMillis() - 60_000)));
        host.serve(served);
        List<String> none = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.EARLIEST)
                .setCategory(Collections.singletonList("C")), new ArrayList<>());
        waitFor(() -> none.contains("success []"));
        // Exactly one more request is made. Its page holds only the expired m13, so the anchor
        // stays and paging ends with an empty success instead of looping.
        assertEquals(6, host.server.getRequests().size());
    }

    @Test
    public void requestFailsWhenTheApiAnswersAnError() {
        SMTAppInboxData settings = host.settings(true);
        // With an empty app id the API answers with an error, so both the initial sync and the
        // request below fail.
        settings.setAppId("");
        host.startModule(settings);
        waitFor(() -> host.server.getRequests().size() == 1);
        List<String> log = callbackLog(new SMTAppInboxRequestBuilder.Builder(SMTInboxDataType.ALL), new ArrayList<>());
        waitFor(() -> log.size() == 2);
        // The caller sees progress first and then fail, with nothing stored.
        assertEquals(Arrays.asList("progress", "fail"), log);
        assertTrue(host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()).isEmpty());
    }

    @Test
    public void marksStoreStatusRecordEventsAndOpenTheDeeplink() {
        host.startAndSync();
        waitFor(() -> host.events.size() == 8);
        // Cleared after the eight delivery events so that index 0 below is the first event caused
        // by marking.
        host.events.clear();
        // The lifecycle callback counts started activities, which is how the module tells
        // foreground from background when a message is clicked.
        host.app.registerActivityLifecycleCallbacks(SMTActivityLifecycleCallback.Companion.getInstance());

        inbox.markMessageAsViewed(inbox.getAppInboxMessageById("msg-simple"));
        assertEquals("viewed", storedStatus("msg-simple"));
        // The view event carries id 45 and the message's trid in its payload.
        assertEquals(45, host.events.get(0).getEventId());
        assertEquals("msg-simple", host.events.get(0).getPayload().get("trid"));

        // In the foreground a click is broadcast to the app.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        String link = "https://shop.example/sale?__sta=inbox-sale&__stm_source=inbox";
        inbox.markMessageAsClicked(link, inbox.getAppInboxMessageById("msg-image"));
        assertEquals("clicked", storedStatus("msg-image"));
        assertEquals(46, host.events.get(1).getEventId());
        assertEquals(link, host.events.get(1).getPayload().get("inboxClickLink"));
        // The click stores the link's __sta query value in the smt_preferences file.
        assertEquals("inbox-sale", host.app.getSharedPreferences("smt_preferences", 0).getString("__sta", null));
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        // With an activity started, the click is sent as a deeplink broadcast carrying the link
        // and the source "AppInbox".
        assertEquals(SMTDeepLinkHandler.ACTION_DEEPLINK, broadcast.getAction());
        assertEquals(link, broadcast.getStringExtra("smtDeeplink"));
        assertEquals("AppInbox", broadcast.getStringExtra("smtDeeplinkSource"));

        // In the background the app is launched with the deeplink and payloads as extras.
        screen.pause().stop();
        ComponentName launcher = new ComponentName(host.app, "com.example.host.MainActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher activity and its MAIN/LAUNCHER filter are registered so the module's launch
        // intent resolves to a component.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        inbox.markMessageAsClicked("https://shop.example/welcome", inbox.getAppInboxMessageById("msg-journey"));
        Intent launch = shadowOf(host.app).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertEquals("https://shop.example/welcome", launch.getStringExtra("smtDeeplink"));
        // The custom payload extra comes from msg-journey's stored payload.
        assertEquals("{\"coupon\":\"WELCOME\"}", launch.getStringExtra("smtCustomPayload"));
        assertTrue(host.app.getSharedPreferences("smt_preferences", 0).getBoolean("is_launched_from_notification", false));

        inbox.markMessageAsDismissed(inbox.getAppInboxMessageById("msg-gif"));
        assertEquals("dismissed", storedStatus("msg-gif"));
        // Dismissal records event 47 and drops the message from the inbox listing.
        assertEquals(47, host.events.get(host.events.size() - 1).getEventId());
        assertFalse(trids(inbox.getAppInboxMessages(SMTAppInboxMessageType.INBOX_MESSAGE)).contains("msg-gif"));
    }

    @Test
    public void onlyMessagesAtOrBelowDeliveredAreMarkedViewed() {
        host.startAndSync();
        waitFor(() -> host.events.size() == 8);
        host.events.clear();
        // The click moves msg-audio past delivered, so the view that follows is ignored: the
        // status stays "clicked" and only the click event (46) is recorded.
        inbox.markMessageAsClicked("", inbox.getAppInboxMessageById("msg-audio"));
        inbox.markMessageAsViewed(inbox.getAppInboxMessageById("msg-audio"));
        assertEquals("clicked", storedStatus("msg-audio"));
        assertEquals(Collections.singletonList(46), host.eventIds());

        SMTInboxUtility utility = SMTInboxUtility.INSTANCE;
        // The string-to-status mapping behind that rule: "sent" ranks as DELIVERED, "clicked" as
        // READ and "dismissed" as DELETED.
        assertEquals(SMTInboxMessageStatus.DELIVERED.getValue(), utility.getIntInboxStatusFromString("sent"));
        assertEquals(SMTInboxMessageStatus.VIEWED.getValue(), utility.getIntInboxStatusFromString("viewed"));
        assertEquals(SMTInboxMessageStatus.READ.getValue(), utility.getIntInboxStatusFromString("clicked"));
        assertEquals(SMTInboxMessageStatus.DELETED.getValue(), utility.getIntInboxStatusFromString("dismissed"));
    }

    @Test
    public void parsersNetworkWrapperAndHtml() throws Exception {
        assertEquals("Hi there", inbox.parseHtml("<b>Hi</b> there").toString());

        SMTRequest request = new SMTRequest.Builder().setHttpMethod(SMTEnumHttpMethodType.GET)
                .setBaseUrl(host.server.getBaseUrl()).setEndPoint("v1/appinbox")
                .setParams(new JSONArray().put(new JSONObject().put("appid", "app-1").put("limit", 2).put("timestamp", -1)))
                .setIdentity("user-a").build();
        // A direct call outside the module's flow. The limit of 2 yields two parsed messages, and
        // the identity set on the request is copied onto each parsed response.
        SMTResponse response = NetworkWrapper.getInstance().apiServiceCall(request);
        SMTInboxResponse parsed = new SMTInboxParser().parseInboxMessages(response);
        assertEquals(2, parsed.getInboxResponse().size());
        assertEquals("msg-simple", parsed.getInboxResponse().get(0).getTrid());
        assertEquals("user-a", parsed.getInboxResponse().get(0).getIdentity());
        assertTrue(NetworkWrapper.getInstance().hasInternetConnection(host.app));
        assertEquals(3, NetworkWrapper.getInstance().getRetryCount());

        SMTInboxParser parser = new SMTInboxParser();
        SMTRequest.SMTApiTypeID api = SMTRequest.SMTApiTypeID.INBOX_API;
        assertEquals("read", parser.parseInboxMessageStatusUpdate$SmartechAppInbox_prodRelease(
                new SMTResponse("{\"data\":{\"status\":\"read\"}}", api, "", 200, null)).getData().getStatus());
        // A response with no data object parses to a null data field rather than failing.
        assertNull(parser.parseInboxMessageStatusUpdate$SmartechAppInbox_prodRelease(
                new SMTResponse("{}", api, "", 200, null)).getData());
        assertEquals(5, parser.parseInboxMessageCount$SmartechAppInbox_prodRelease(
                new SMTResponse("{\"notificationData\":{\"count\":5}}", api, "", 200, null)).getNotificationData().getCount());
        // A missing count defaults to 0.
        assertEquals(0, parser.parseInboxMessageCount$SmartechAppInbox_prodRelease(
                new SMTResponse("{\"notificationData\":{}}", api, "", 200, null)).getNotificationData().getCount());
        // An empty inbox array yields a null list, not an empty one.
        assertNull(parser.parseInboxMessages(new SMTResponse("{\"inbox\":[]}", api, "", 200, null)).getInboxResponse());
    }

    @Test
    public void journeyAndPlainPayloadsUseTheirOwnKeys() throws Exception {
        SMTInboxMessageParser parser = new SMTInboxMessageParser();
        SMTInboxMessageData journey = parser.parseInboxMessageJson$SmartechAppInbox_prodRelease(
                "{\"smtSrc\":\"journey\",\"smtCustomPayload\":\"{}\",\"smtPayload\":{\"trid\":\"j1\",\"body\":\"Journey body\","
                        + "\"mediaUrl\":\"http://m/a.png\",\"message\":\"ignored\",\"timestamp\":7}}");
        // In the journey form the fields sit under smtPayload; the body comes from "body" and the
        // "message" key is ignored.
        assertEquals("Journey body", journey.getSmtPayload().getBody());
        assertEquals("http://m/a.png", journey.getSmtPayload().getMediaUrl());
        assertEquals("journey", journey.getSmtSrc());
        assertEquals("j1", journey.getSmtPayload().getTridOriginal());
        SMTInboxMessageData plain = parser.parseInboxMessageJson$SmartechAppInbox_prodRelease(
                "{\"trid\":\"p1\",\"message\":\"Plain body\",\"image\":\"http://m/b.png\",\"body\":\"ignored\","
                        + "\"htTitle\":\"<b>Rich</b>\",\"title\":\"Plain\"}");
        // In the plain form the body comes from "message", the media URL from "image", and htTitle
        // is preferred over title. A missing timestamp becomes -1.
        assertEquals("Plain body", plain.getSmtPayload().getBody());
        assertEquals("http://m/b.png", plain.getSmtPayload().getMediaUrl());
        assertEquals("<b>Rich</b>", plain.getSmtPayload().getTitle());
        assertEquals(-1, plain.getSmtPayload().getTimestamp());
    }

    /**
     * Builds a row as a sync would store it, with status "sent" and a TTL an hour ahead, so only
     * the published and scheduled dates decide whether it is listed.
     */
    private SMTInboxResponse.InboxResponse stored(String trid, String published, String scheduled) {
        SMTInboxResponse.InboxResponse response = new SMTInboxResponse.InboxResponse();
        response.setTrid(trid);
        response.setPayload("{\"trid\":\"" + trid + "\",\"status\":\"sent\"}");
        response.setStatus("sent");
        response.setPublishedDate(published);
        response.setScheduledDate(scheduled);
        response.setTtl(InboxTestHost.utc(System.currentTimeMillis() + 3600_000));
        return response;
    }

    @Test
    public void publishedDateFallsBackAndScheduledMessagesWait() {
        // Opens the store before the default locale changes, so only the storing and listing below
        // run under the other locale.
        host.store();
        long now = System.currentTimeMillis();
        // A locale whose digits are not ASCII must not change the stored and compared dates.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            host.store().storeInboxNotification(stored("scheduled-later", InboxTestHost.utc(now - 60_000), InboxTestHost.utc(now + 600_000)));
            host.store().storeInboxNotification(stored("scheduled-past", InboxTestHost.utc(now - 60_000), InboxTestHost.utc(now - 120_000)));
            // An unparsable published date and an empty scheduled date must still leave the row
            // stored and listed.
            host.store().storeInboxNotification(stored("no-dates", "not a date", ""));
            // A stored copy of the same trid and identity is found, so a sync inserts nothing twice.
            assertNotNull(host.store().getInboxMessageByIdAndIdentity("no-dates", ""));
            List<String> listed = trids(host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue()));
            // scheduled-later is stored but hidden until its scheduled time, 10 minutes ahead;
            // scheduled-past is listed.
            assertEquals(new HashSet<>(Arrays.asList("scheduled-past", "no-dates")), new HashSet<>(listed));
        } finally {
            // The default locale is JVM-wide, so it is restored even if an assertion fails;
            // otherwise later tests would run under it.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void upkeepDeletesClearsUpdatesAndUpgrades() throws Exception {
        // A database left by version 2 of the module is replaced by the current table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(host.app.getDatabasePath(SMTAppInboxDatabaseConstants.DATABASE_NAME), null);
        // A table with a different column set at schema version 2; the module's open must replace
        // it before syncing can store rows.
        old.execSQL("CREATE TABLE appInbox (tr_id TEXT, payload TEXT)");
        old.execSQL("INSERT INTO appInbox VALUES ('old', '{}')");
        old.setVersion(2);
        old.close();
        List<JSONObject> served = Arrays.asList(message("new", "A", 60), message("old-1", "A", 3 * 24 * 60), message("old-2", "A", 5 * 24 * 60));
        host.serve(served);
        host.startAndSync();
        // The sync stores into the new table and the 'old' row is gone from the listing, newest
        // first.
        assertEquals(Arrays.asList("new", "old-1", "old-2"), trids(host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue())));

        // old-2 is 5 days old (7200 minutes) and old-1 is 3 days old, so with an argument of 4
        // only old-2 is deleted.
        host.store().deleteOldRecords(4);
        assertEquals(Arrays.asList("new", "old-1"), trids(host.store().getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.getValue())));

        SMTInboxResponse.InboxResponse update = new SMTInboxResponse.InboxResponse();
        update.setTrid("new");
        update.setPayload(served.get(0).put("title", "Changed title").toString());
        // Replaces the stored payload of trid "new" for the empty identity, which is what later
        // reads decode.
        host.store().updateInboxMessagePayload$SmartechAppInbox_prodRelease(update, "");
        assertEquals("Changed title", host.store().getInboxMessageByIdAndIdentity("new", "").getSmtPayload().getTitle());
        SMTAppInboxDatabase.Companion.getInstance(host.app).getInboxTable()
                .updateInboxMessageById$SmartechAppInbox_prodRelease("new", "status", "viewed", "");
        assertEquals("viewed", storedStatus("new"));

        host.store().clearInboxTable();
        // After clearing, the count through the public API is 0.
        assertEquals(0, inbox.getAppInboxMessageCount(SMTAppInboxMessageType.ALL_MESSAGE));
    }
}
