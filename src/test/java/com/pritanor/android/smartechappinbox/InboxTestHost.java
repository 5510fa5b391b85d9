/*
 * Plays the host app's part in tests and holds the shared test helpers. The constructor first
 * clears the module's singletons by reflection, then copies a message file and starts the inbox
 * API server over that copy. The server reads the copy, and serve() rewrites it. startModule makes
 * the two init calls, with events collected into a list, and waitFor polls conditions while idling
 * the main looper. store() and openInbox() give tests the database service and the inbox screen
 * for the current application.
 */
package com.pritanor.android.smartechappinbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pritanor.android.SMTActivityLifecycleCallback;
import com.pritanor.android.Smartech;
import com.pritanor.android.event.SMTEventRecorderModel;
import com.pritanor.android.inbox.SMTAppInboxData;
import com.pritanor.android.inboxapi.InboxApiServer;
import com.pritanor.android.module.SMTModuleInitializationData;
import com.pritanor.android.preference.SMTPreferenceHelper;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabase;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseWrapper;
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;
import com.pritanor.android.smartechappinbox.views.activity.SMTInboxActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the host app's part in tests: serves messages from the stand-in inbox API and starts the
 * module the way the host's core SDK does. Every host starts from a fresh module, since the
 * module's singletons otherwise keep the previous test's context and database.
 */
public final class InboxTestHost {
    /**
     * Both paths are relative to the working directory, so tests must run from the project root.
     */
    public static final File SAMPLE_MESSAGES = new File("stubs/inbox-api/messages.json");
    public static final File MEDIA = new File("stubs/inbox-api/media");

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A temporary copy, so serve() can overwrite what the server returns without changing the
     * sample file.
     */
    public final File messages;
    public final InboxApiServer server;
    /**
     * The module's event callback may append here while the test thread reads or clears the list;
     * CopyOnWriteArrayList allows that without locking.
     */
    public final List<SMTEventRecorderModel> events = new CopyOnWriteArrayList<>();
    public final SMTBaseInboxAdapter adapter = new SMTBaseInboxAdapter();

    public InboxTestHost() throws Exception {
        this(SAMPLE_MESSAGES);
    }

    public InboxTestHost(File sourceMessages) throws Exception {
        // Must run before anything calls a module getInstance, or that call would return the
        // previous test's objects.
        resetModule();
        messages = File.createTempFile("messages", ".json");
        messages.deleteOnExit();
        Files.copy(sourceMessages.toPath(), messages.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = InboxApiServer.start(messages, MEDIA);
    }

    /**
     * Event reporting is always on, so tests can assert on recorded events; the base URL points
     * the module at this host's server.
     */
    public SMTAppInboxData settings(boolean enabled) {
        SMTAppInboxData data = new SMTAppInboxData();
        data.setSMTAppInboxEnabled(enabled);
        data.setSMTAppInboxEventEnabled(true);
        data.setBase_url(server.getBaseUrl());
        data.setAppId("app-1");
        data.setGuid("guid-1");
        return data;
    }

    /** A plain-form simple message published minutesAgo, with a TTL a month later. */
    public static JSONObject message(String trid, String category, int minutesAgo) throws JSONException {
        // Computed in long arithmetic: 35,791 minutes or more would overflow int milliseconds,
        // while 7200 minutes (5 days) gives 432,000,000.
        long time = System.currentTimeMillis() - minutesAgo * 60_000L;
        return new JSONObject().put("trid", trid).put("type", "simple").put("status", "sent")
                .put("title", "Title " + trid).put("message", "Body " + trid)
                .put("publishedDate", utc(time)).put("timestamp", time)
                .put("app_inbox_ttl", utc(time + 30L * 24 * 3600_000)).put("app_inbox_category", category)
                .put("deeplink", "https://shop.example/" + trid);
    }

    public static String utc(long time) {
        // Locale.US keeps the digits ASCII whatever the default locale is, and the UTC zone makes
        // the text match the same instant on any machine; there is no zone suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** What the stand-in API serves from now on. */
    public void serve(List<JSONObject> served) throws Exception {
        // Replaces the whole message list, not adds to it, so callers pass every message that
        // should be served.
        Files.write(messages.toPath(), new JSONArray(served).toString().getBytes(StandardCharsets.UTF_8));
    }

    public void setIdentity(String identity) {
        // The module reads the identity from this preference when it syncs, stores and lists, so
        // changing it switches which rows are visible.
        SMTPreferenceHelper.Companion.getAppPreferenceInstance(app, null).setString(Smartech.KEY_USER_IDENTITY, identity);
    }

    /** Both init calls, as the host's core SDK makes them. */
    public void startModule(SMTAppInboxData settings) {
        // The broker callback casts every event to SMTEventRecorderModel, so all events the module
        // sends must be of that type.
        adapter.init(new SMTModuleInitializationData(app), (name, data) -> events.add((SMTEventRecorderModel) data));
        adapter.init(app, settings);
    }

    /** Starts the module enabled and waits until the first sync has stored messages. */
    public void startAndSync() {
        // Counting requests first makes the wait require a new request, not one left from an
        // earlier start in the same test.
        int before = server.getRequests().size();
        startModule(settings(true));
        waitFor(() -> server.getRequests().size() > before && !store().getAllInboxMessages(4).isEmpty());
    }

    /** The host opens the inbox from one of its own screens; returns once the screen is set up. */
    public SMTInboxActivity openInbox() {
        Activity hostScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the inbox activity is
        // built from that recorded intent.
        SmartechAppInbox.getInstance(new WeakReference<>(app)).displayAppInbox(hostScreen);
        Intent intent = shadowOf(hostScreen).getNextStartedActivity();
        SMTInboxActivity screen = Robolectric.buildActivity(SMTInboxActivity.class, intent).setup().get();
        // Runs work posted during setup, such as loading rows, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public SMTAppInboxDatabaseService store() {
        return SMTAppInboxDatabaseService.getInstance(new WeakReference<>(app));
    }

    public List<Integer> eventIds() {
        // A snapshot of the ids at call time; later events do not change it.
        List<Integer> ids = new CopyOnWriteArrayList<>();
        for (SMTEventRecorderModel event : events) {
            ids.add(event.getEventId());
        }
        return ids;
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Checks after each idle, so work posted to the main looper runs before the condition is
        // tested; sleeping 20 ms between tries lets background threads progress.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of silently ending the wait.
                throw new AssertionError(e);
            }
        }
    }

    public static void resetModule() throws Exception {
        // The open database is closed before its reference is dropped, so the next test opens the
        // file fresh.
        SQLiteDatabase db = (SQLiteDatabase) getStatic(SMTAppInboxDatabase.class, "mDb");
        if (db != null) {
            db.close();
        }
        clearStatic(SMTAppInboxDatabase.class, "INSTANCE", "mDb", "mSMTAppInboxTable");
        clearStatic(SMTAppInboxDatabaseWrapper.class, "INSTANCE", "mDatabase");
        clearStatic(SMTAppInboxDatabaseService.class, "INSTANCE", "mSMTDatabase");
        clearStatic(SmartechAppInbox.class, "INSTANCE");
        clearStatic(SMTAppInboxDataProvider.class, "INSTANCE");
        clearStatic(SMTAppInboxEventRecorder.class, "instance");
        clearStatic(Smartech.class, "INSTANCE");
        Field started = SMTActivityLifecycleCallback.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        // Resets the started-activity count, so activities from an earlier test do not make the
        // app look foregrounded.
        started.set(SMTActivityLifecycleCallback.Companion.getInstance(), 0);
        Field settings = SMTInboxUtility.class.getDeclaredField("smtAppInboxData");
        settings.setAccessible(true);
        // Replaces the shared inbox settings with a blank object, so flags and URLs from the
        // previous test do not carry over.
        settings.set(null, new SMTAppInboxData());
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * getDeclaredField throws if a name no longer exists, so a renamed field fails the reset
     * loudly instead of leaving state behind.
     */
    private static void clearStatic(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
