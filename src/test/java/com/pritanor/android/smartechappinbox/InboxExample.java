/*
 * Shows the inbox screen once for a person to look at rather than checking it: it starts the
 * module as the host's core SDK would, waits for the first sync, and opens SMTInboxActivity
 * through InboxTestHost. It then prints each listed row, idles the main looper so media can load,
 * and draws the window into target/inbox-screen.png.
 */
package com.pritanor.android.smartechappinbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.SMTActivityLifecycleCallback;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType;
import com.pritanor.android.smartechappinbox.views.activity.SMTInboxActivity;
import com.pritanor.android.smartechappinbox.views.adapter.SMTInboxNotificationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host app's part once and shows the inbox. Run it with
 * mvn -q test -Dtest=InboxExample; it asserts nothing and the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1900dp")
public class InboxExample {

    @Test
    public void showInbox() throws Exception {
        InboxTestHost host = new InboxTestHost();
        System.out.println("Stand-in inbox API at " + host.server.getBaseUrl());
        Application app = host.app;
        // Registered so the module can tell whether an activity is started.
        app.registerActivityLifecycleCallbacks(SMTActivityLifecycleCallback.Companion.getInstance());
        // The first init only sets the event broker; here it prints each event instead of
        // collecting it.
        host.adapter.init(new com.pritanor.android.module.SMTModuleInitializationData(app),
                (name, data) -> System.out.println("broker event " + name + ": " + data));
        host.adapter.init(app, host.settings(true));
        // The first sync runs in the background: wait until it has stored the messages.
        InboxTestHost.waitFor(() -> !host.store().getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.getValue()).isEmpty());

        // The host opens the inbox from one of its own screens with displayAppInbox(context).
        SMTInboxActivity activity = host.openInbox();
        RecyclerView list = activity.findViewById(R.id.notifications_list);
        SMTInboxNotificationAdapter adapter = (SMTInboxNotificationAdapter) list.getAdapter();
        // The adapter is filled after the screen is set up, so the rows are awaited.
        InboxTestHost.waitFor(() -> adapter.getItemCount() > 0);
        for (SMTInboxMessageData message : adapter.getNotificationList()) {
            System.out.println("row: " + message.getSmtPayload().getType() + " | " + message.getSmtPayload().getTitle());
        }
        // Give the media rows time to download and draw their images.
        long end = System.currentTimeMillis() + 3000;
        // Idling the main looper repeatedly lets image results posted back from background loading
        // be bound and drawn.
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, whose size comes from the @Config qualifiers (400
        // by 1900 dp), so the whole list fits in one image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist, so this relies on the
        // build having created it.
        try (FileOutputStream out = new FileOutputStream("target/inbox-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/inbox-screen.png");
        host.stop();
    }
}
