/*
 * Robolectric tests that drive the inbox's media rows (image, GIF, carousel and audio) against
 * messages served by InboxTestHost's server, and then the download manager and media cache beneath
 * them. Each test builds a fresh host in setUp and stops it in tearDown, and most open the inbox
 * screen first so that rows get an activity context and synced data. Images are checked by
 * sampling one centre pixel through colorOf, which needs the native graphics mode so bitmaps hold
 * real pixels. Audio intents reach a directly built service through deliver, and private players
 * are read by reflection through getField and playerOf. The tall screen qualifier lets every
 * indexed row get a view holder.
 */
package com.pritanor.android.smartechappinbox;

import static com.pritanor.android.smartechappinbox.InboxTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.cache.SMTMediaCache;
import com.pritanor.android.smartechappinbox.helpers.SMTInboxAudioPlayerService;
import com.pritanor.android.smartechappinbox.mediadownloader.DownloadStatus;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTMediaDownloadManager;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxMessageParser;
import com.pritanor.android.smartechappinbox.views.SMTInboxAudioView;
import com.pritanor.android.smartechappinbox.views.SMTInboxCarouselView;
import com.pritanor.android.smartechappinbox.views.SMTInboxGifMessageView;
import com.pritanor.android.smartechappinbox.views.SMTInboxImageMessageView;
import com.pritanor.android.smartechappinbox.views.activity.SMTInboxActivity;
import com.pritanor.android.smartechappinbox.views.gif.GifRetriever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The media rows of the inbox screen on the stand-in API's media, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h3000dp")
public class MediaRowsTest {
    /**
     * The 24-bit colour expected at the centre of an image view before its download lands, or
     * after it fails. It is compared against colorOf, which strips alpha.
     */
    private static final int PLACEHOLDER = 0x90A4AE;
    private InboxTestHost host;
    /**
     * Both screen and list are only set by openInbox, so tests that use row() or screen must call
     * it first.
     */
    private SMTInboxActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Every test gets its own host, and tearDown stops it, so served messages and recorded
        // state do not carry over between tests.
        host = new InboxTestHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openInbox() {
        // The module starts and syncs before the screen opens, so the adapter already has the
        // served messages when the list first lays out.
        host.startAndSync();
        screen = host.openInbox();
        list = screen.findViewById(R.id.notifications_list);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for off-screen rows; the tall qualifier keeps all indexed rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The colour in the middle of what the image view shows, or -1 for nothing. */
    private static int colorOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returning -1 cannot collide with a real colour, because every masked pixel lies between
        // 0 and 0xFFFFFF.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return -1;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The mask drops the alpha byte, so an opaque pixel 0xFF90A4AE compares equal to
        // PLACEHOLDER.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private SMTInboxMessageData message(String json) {
        // Every "${server}" in the JSON becomes the test server's base URL, joined straight onto
        // the path that follows it, so media URLs point at files the host serves.
        return new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease(json.replace("${server}", host.server.getBaseUrl()));
    }

    @Test
    public void bigImageRowShowsThePlaceholderThenTheCachedImage() {
        openInbox();
        SMTInboxImageMessageView view = new SMTInboxImageMessageView(screen, null);
        SMTInboxMessageData data = message("{\"trid\":\"img-1\",\"type\":\"image\",\"image\":\"${server}media/image.png\"}");
        view.setNotificationData(data);
        ImageView image = view.findViewById(R.id.iv_image_view);
        // The check comes right after binding and before any wait, so the spinner and placeholder
        // show the state while the download is still pending.
        assertEquals(View.VISIBLE, view.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals(PLACEHOLDER, colorOf(image));

        // waitFor polls until the downloaded image replaces the placeholder; the spinner is then
        // expected gone.
        waitFor(() -> colorOf(image) == 0x1E88E5);
        assertEquals(View.GONE, view.findViewById(R.id.loadingProgressBar).getVisibility());
        // The cached name is the trid, an underscore and the URL's file name, under
        // app_inbox_cache in the files dir; the getPossiblePath check below follows the same rule.
        File cached = new File(host.app.getFilesDir(), "app_inbox_cache/img-1_image.png");
        waitFor(cached::exists);

        // Bound again, the row takes the image from the cache at once.
        SMTInboxImageMessageView again = new SMTInboxImageMessageView(screen, null);
        // There is no wait before the asserts, so the cached image must be set during
        // setNotificationData itself.
        again.setNotificationData(message("{\"trid\":\"img-1\",\"type\":\"image\",\"image\":\"${server}media/image.png\"}"));
        assertEquals(0x1E88E5, colorOf(again.findViewById(R.id.iv_image_view)));
        assertEquals(View.GONE, again.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    @Test
    public void gifRowPreviewsTheFirstFramePlaysToTheLastAndStops() throws Exception {
        openInbox();
        // Position 2 is the GIF row in the sample messages' order, as the row-type list in
        // ScreenJobsTest shows.
        View gif = row(2);
        ImageView frame = gif.findViewById(R.id.iv_gif_image_view);
        View play = gif.findViewById(R.id.iv_gif_play_icon);
        // Before any tap, the row shows the first frame and a visible play icon.
        waitFor(() -> colorOf(frame) == 0x8E24AA && play.getVisibility() == View.VISIBLE);

        play.performClick();
        // The icon is hidden as INVISIBLE, not GONE, during playback, so the row keeps its space.
        assertEquals(View.INVISIBLE, play.getVisibility());
        // Playback runs to the last frame and then brings the icon back without a tap.
        waitFor(() -> colorOf(frame) == 0xFB8C00 && play.getVisibility() == View.VISIBLE);

        // A tap while playing stops at once and shows the preview again.
        play.performClick();
        play.performClick();
        // Idling the main looper runs whatever the stop posted before the preview is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(0x8E24AA, colorOf(frame));

        // Bound to other messages while playing: the animation stops, and a subtitle stays with
        // its own message, in the GIF row as in the audio row.
        play.performClick();
        SMTInboxGifMessageView gifView = (SMTInboxGifMessageView) gif;
        // The retriever is read by reflection before rebinding, so the check can see whether that
        // same animation keeps running after the row takes other data.
        GifRetriever playing = (GifRetriever) getField(gifView, SMTInboxGifMessageView.class, "mGifImageRetriever");
        gifView.setNotificationData(message("{\"trid\":\"gif-2\",\"type\":\"gif\",\"subtitle\":\"Sub\"}"));
        assertFalse(playing.isAnimating());
        gifView.setNotificationData(message("{\"trid\":\"gif-3\",\"type\":\"gif\"}"));
        // gif-3 has no subtitle, so the text left by gif-2 must be hidden, not kept.
        assertEquals(View.GONE, gif.findViewById(R.id.tv_subtitle).getVisibility());
        // A download that fails after the row moved on can be tried again when it comes back.
        SMTInboxMessageData missing = message("{\"trid\":\"gif-x\",\"type\":\"gif\",\"image\":\"${server}media/missing.gif\"}");
        // The missing download starts here, and the next bind moves the row to gif-3 before that
        // download fails.
        gifView.setNotificationData(missing);
        gifView.setNotificationData(message("{\"trid\":\"gif-3\",\"type\":\"gif\"}"));
        // The in-progress flag on the message clears once the failure comes back, which allows a
        // fresh attempt.
        waitFor(() -> !missing.getMIsDownloadInProgress());
        gifView.setNotificationData(missing);
        // Rebinding the failed message starts the download again; the spinner going GONE shows
        // that the second attempt also ended.
        waitFor(() -> gif.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        SMTInboxAudioView audio = new SMTInboxAudioView(screen, null);
        audio.setNotificationData(message("{\"trid\":\"aud-2\",\"type\":\"audio\",\"subtitle\":\"Sub\"}"));
        audio.setNotificationData(message("{\"trid\":\"aud-3\",\"type\":\"audio\"}"));
        assertEquals(View.GONE, audio.findViewById(R.id.tv_subtitle).getVisibility());
    }

    /**
     * Landscape carousels show one item and wrap both ways; portrait carousels show two items side
     * by side, and both slots shift together.
     */
    @Test
    public void carouselRowsStepThroughTheirItemsBothWays() {
        openInbox();
        View landscape = row(4);
        ImageView landscapeImage = landscape.findViewById(R.id.iv_landscape_carousel_image);
        waitFor(() -> colorOf(landscapeImage) == 0xE53935);
        assertEquals("Pick 1", text(landscape, R.id.tv_landscape_carousel_image_title));
        // With three items, the right arrow steps forward modulo 3: 1 to 2, then two more taps to
        // 3 and back to 1.
        landscape.findViewById(R.id.iv_landscape_carousel_right_arrow).performClick();
        assertEquals("Pick 2", text(landscape, R.id.tv_landscape_carousel_image_title));
        assertEquals(0x43A047, colorOf(landscapeImage));
        landscape.findViewById(R.id.iv_landscape_carousel_right_arrow).performClick();
        landscape.findViewById(R.id.iv_landscape_carousel_right_arrow).performClick();
        assertEquals("Pick 1", text(landscape, R.id.tv_landscape_carousel_image_title));
        // Stepping left from item 1 wraps to item 3.
        landscape.findViewById(R.id.iv_landscape_carousel_left_arrow).performClick();
        assertEquals("Pick 3", text(landscape, R.id.tv_landscape_carousel_image_title));
        // Clearing events first makes index 0 the item click, which carries the link of the item
        // on show, pick3.
        host.events.clear();
        landscape.findViewById(R.id.ll_landscape_carousel_item_layout).performClick();
        assertEquals("https://shop.example/pick3", host.events.get(0).getPayload().get("inboxClickLink"));
        // Bound again, the row still holds one carousel layout.
        SMTInboxMessageData shown = ((SMTInboxCarouselView) landscape).getMNotificationData$SmartechAppInbox_prodRelease();
        ((SMTInboxCarouselView) landscape).setNotificationData(shown);
        // Binding the same data again must replace the carousel layout, not add a second child.
        assertEquals(1, ((ViewGroup) landscape).getChildCount());

        View portrait = row(5);
        // The right slot is awaited because both images come from downloads; once it matches, the
        // left one is checked without waiting.
        waitFor(() -> colorOf(portrait.findViewById(R.id.iv_portrait_right_carousel_image)) == 0x43A047);
        assertEquals(0xE53935, colorOf(portrait.findViewById(R.id.iv_portrait_left_carousel_image)));
        assertEquals("Trend 1", text(portrait, R.id.tv_portrait_left_carousel_title));
        assertEquals("Trend 2", text(portrait, R.id.tv_portrait_right_carousel_title));
        // Here the right arrow moves both slots back by one and wraps, so (1, 2) becomes (3, 1).
        portrait.findViewById(R.id.iv_portrait_right_carousel_arrow).performClick();
        assertEquals("Trend 3", text(portrait, R.id.tv_portrait_left_carousel_title));
        assertEquals("Trend 1", text(portrait, R.id.tv_portrait_right_carousel_title));
        // Each left arrow moves the slots forward, so two taps from (3, 1) give (1, 2) and then
        // (2, 3).
        portrait.findViewById(R.id.iv_portrait_left_carousel_arrow).performClick();
        portrait.findViewById(R.id.iv_portrait_left_carousel_arrow).performClick();
        assertEquals("Trend 2", text(portrait, R.id.tv_portrait_left_carousel_title));
        assertEquals("Trend 3", text(portrait, R.id.tv_portrait_right_carousel_title));
        portrait.findViewById(R.id.ll_portrait_right_carousel_layout).performClick();
        // Tapping the right slot reports the link of the item shown there, Trend 3, as the newest
        // event.
        assertEquals("https://shop.example/trend3", host.events.get(host.events.size() - 1).getPayload().get("inboxClickLink"));
    }

    /** Hands the service the intent the row started it with, after a trip through a Parcel. */
    private void deliver(SMTInboxAudioPlayerService service) {
        // getNextStartedService consumes the intent, so each deliver handles exactly one start;
        // the code peeks at the intent to read it without taking it.
        Intent sent = shadowOf(host.app).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        // A Parcel round trip rebuilds the message extra from its parcelled form, as a real
        // service start would, instead of handing over the same object.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader lets getParcelableExtra rebuild SMTInboxMessageData from the
        // unparcelled extras.
        received.setExtrasClassLoader(SMTInboxMessageData.class.getClassLoader());
        service.onStartCommand(received, 0, 1);
        // Idling the main looper runs the callbacks the service posted, such as row updates and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void audioRowsPlayPauseSeekAndStopThroughTheService() throws Exception {
        JSONArray served = new JSONArray(new String(Files.readAllBytes(InboxTestHost.SAMPLE_MESSAGES.toPath()), StandardCharsets.UTF_8));
        List<JSONObject> audio = new ArrayList<>();
        for (int i = 0; i < served.length(); i++) {
            if (served.getJSONObject(i).optString("type").equals("audio")) {
                audio.add(served.getJSONObject(i));
                // Each audio message is copied under trid msg-audio-2 with timestamp 1, so the
                // list holds two audio rows with the same media.
                audio.add(new JSONObject(served.getJSONObject(i).toString()).put("trid", "msg-audio-2").put("timestamp", 1));
            }
        }
        host.serve(audio);
        openInbox();
        // The service is created directly and never started by the system; deliver feeds it each
        // intent the rows send.
        SMTInboxAudioPlayerService service = Robolectric.buildService(SMTInboxAudioPlayerService.class).create().get();
        View first = row(0);
        first.findViewById(R.id.play_pause).performClick();
        // The row starts the service only after its media download completes, so the test waits
        // for the started intent.
        waitFor(() -> shadowOf(host.app).peekNextStartedService() != null);
        // Peeking leaves the intent queued for deliver, while reading the local path the download
        // wrote.
        String path = ((SMTInboxMessageData) shadowOf(host.app).peekNextStartedService().getParcelableExtra("Notification")).getMMediaLocalPath();
        assertTrue(new File(path).isFile());
        // ShadowMediaPlayer needs media info for the data source; 65,000 ms is 1 minute 5 seconds,
        // which the row later shows as "01:05", and 0 means preparation completes on its own.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        // Focus refused, as during a call: the row reports the error and can be played again.
        ShadowAudioManager audioManager = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE));
        // Only the next focus request fails, so this first delivery reports the error toast and
        // later requests use the granted response.
        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        deliver(service);
        assertEquals(host.app.getString(R.string.inbox_audio_play_error), ShadowToast.getTextOfLatestToast());
        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // A second tap while the player prepares replaces it, and the first one is released.
        first.findViewById(R.id.play_pause).performClick();
        String cached = ((SMTInboxMessageData) shadowOf(host.app).peekNextStartedService().getParcelableExtra("Notification")).getMMediaLocalPath();
        // A negative preparation delay keeps ShadowMediaPlayer from completing preparation on its
        // own, so the player stays preparing until invokePreparedListener is called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(65_000, -1));
        deliver(service);
        Object smtPlayer = getField(service, SMTInboxAudioPlayerService.class, "mediaPlayer");
        // The preparing MediaPlayer is captured now, because the next tap replaces the one the
        // SMTMediaPlayer holds.
        MediaPlayer preparing = playerOf(smtPlayer);
        first.findViewById(R.id.play_pause).performClick();
        deliver(service);
        // END shows that the replaced player was released, not just dropped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
        MediaPlayer player = playerOf(smtPlayer);
        // Preparation is completed by hand, because the delay set above stops it from completing
        // on its own.
        shadowOf(player).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView button = first.findViewById(R.id.play_pause);
        assertEquals(R.drawable.ic_inbox_pause_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("01:05", text(first, R.id.audio_total_time));
        SeekBar seekBar = first.findViewById(R.id.seek_bar);
        // The seek bar works in milliseconds, so its max equals the 65,000 ms duration.
        assertEquals(65_000, seekBar.getMax());

        seekBar.setProgress(30_000);
        ((SeekBar.OnSeekBarChangeListener) getField(seekBar, SeekBar.class, "mOnSeekBarChangeListener")).onStopTrackingTouch(seekBar);
        deliver(service);
        // The test checks at least 30,000, not an exact value, because the shadow player's
        // position keeps advancing while it plays.
        assertTrue(player.getCurrentPosition() >= 30_000);

        // Ducked for a moment, then focus comes back while playing: full volume again.
        ((AudioManager.OnAudioFocusChangeListener) smtPlayer).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A transient duckable loss lowers the left volume to 0.1.
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001f);
        ((AudioManager.OnAudioFocusChangeListener) smtPlayer).onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);

        button.performClick();
        deliver(service);
        // After the pause intent, the player is PAUSED rather than released, and the button shows
        // play again.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.ic_inbox_play_arrow_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Playing the second audio row stops the first one.
        button.performClick();
        deliver(service);
        assertEquals(R.drawable.ic_inbox_pause_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The second row is tapped while the first is playing; its start needs its own download,
        // hence the wait.
        row(1).findViewById(R.id.play_pause).performClick();
        waitFor(() -> shadowOf(host.app).peekNextStartedService() != null);
        deliver(service);
        assertEquals(R.drawable.ic_inbox_play_arrow_black_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The first row is reset to its idle state: play icon and total time "00:00".
        assertEquals("00:00", text(first, R.id.audio_total_time));
        // One player is kept at a time, so starting the second row releases the first row's
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Played again and paused, then focus is lost for good: the paused player is released.
        button.performClick();
        deliver(service);
        MediaPlayer again = playerOf(smtPlayer);
        shadowOf(again).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        deliver(service);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(again).getState());
        ((AudioManager.OnAudioFocusChangeListener) smtPlayer).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
    }

    /** The MediaPlayer that the service's SMTMediaPlayer holds now. */
    private static MediaPlayer playerOf(Object smtPlayer) throws Exception {
        // SMTMediaPlayer swaps its MediaPlayer on each new play, so callers read it again after
        // every start instead of reusing an old reference.
        return (MediaPlayer) getField(smtPlayer, com.pritanor.android.smartechappinbox.helpers.SMTMediaPlayer.class, "mediaPlayer");
    }

    private static Object getField(Object target, Class<?> type, String name) throws Exception {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field, or NoSuchFieldException is thrown.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void failingMediaLeavesTheRowUsable() throws Exception {
        openInbox();
        SMTInboxImageMessageView view = new SMTInboxImageMessageView(screen, null);
        view.setNotificationData(message("{\"trid\":\"img-x\",\"type\":\"image\",\"image\":\"${server}media/missing.png\",\"title\":\"Still here\"}"));
        // The spinner going GONE marks the end of the failed download; the placeholder stays and
        // the text fields are still bound.
        waitFor(() -> view.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        assertEquals(PLACEHOLDER, colorOf(view.findViewById(R.id.iv_image_view)));
        assertEquals("Still here", text(view, R.id.tv_message_title));

        SMTInboxAudioView audio = new SMTInboxAudioView(screen, null);
        // An empty media URL gives the audio row nothing to download.
        audio.setNotificationData(message("{\"trid\":\"aud-x\",\"type\":\"audio\",\"image\":\"\"}"));
        audio.findViewById(R.id.play_pause).performClick();
        // The tap shows the media-URL error toast and leaves the play button visible, so the user
        // can tap again.
        assertEquals(host.app.getString(R.string.inbox_error_in_media_url), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void downloadsSetStatusAndCacheKeysFollowTheTrid() throws Exception {
        openInbox();
        SMTMediaCache cache = new SMTMediaCache(host.app);
        assertEquals(new File(host.app.getFilesDir(), "app_inbox_cache/t1_b.png").getPath(),
                cache.getPossiblePath(new URL("http://host/img/b.png?x=1"), "t1_"));
        List<SMTInboxMessageData> results = new ArrayList<>();
        // One listener takes both outcomes, so results grows by exactly one per downloadMedia call
        // and the wait for 3 covers all three messages.
        SMTMediaDownloadManager.MediaDownloadListener listener = new SMTMediaDownloadManager.MediaDownloadListener() {
            @Override
            public void onDownloadSuccess(SMTInboxMessageData notification) {
                results.add(notification);
            }

            @Override
            public void onDownloadFailed(SMTInboxMessageData notification) {
                results.add(notification);
            }
        };
        new SMTMediaDownloadManager().downloadMedia(host.app, message("{\"trid\":\"g\",\"type\":\"gif\",\"image\":\"${server}media/animation.gif\"}"), listener);
        new SMTMediaDownloadManager().downloadMedia(host.app, message("{\"trid\":\"m\",\"type\":\"gif\",\"image\":\"${server}media/missing.gif\"}"), listener);
        new SMTMediaDownloadManager().downloadMedia(host.app, message("{\"trid\":\"c\",\"type\":\"carousel_portrait\",\"carousel\":["
                + "{\"imgUrl\":\"${server}media/carousel1.png\"},{\"imgUrl\":\"${server}media/missing.png\"}]}"), listener);
        waitFor(() -> results.size() == 3);
        for (SMTInboxMessageData result : results) {
            String trid = result.getSmtPayload().getTrid();
            if (trid.equals("g")) {
                assertEquals(DownloadStatus.COMPLETED.getValue(), result.getMDownloadStatus());
                assertTrue(new File(result.getMMediaLocalPath()).isFile());
            } else if (trid.equals("m")) {
                // A failed single download leaves an empty local path and a status other than
                // COMPLETED.
                assertEquals("", result.getMMediaLocalPath());
                assertTrue(result.getMDownloadStatus() != DownloadStatus.COMPLETED.getValue());
            } else {
                // A carousel counts as FAILED when any item fails, while each item keeps its own
                // status: item 0 COMPLETED with a path, item 1 FAILED.
                assertEquals(DownloadStatus.FAILED.getValue(), result.getMDownloadStatus());
                assertEquals(DownloadStatus.COMPLETED.getValue(), result.getSmtPayload().getCarousel().get(0).getMDownloadStatus());
                assertNotNull(result.getSmtPayload().getCarousel().get(0).getMMediaLocalPath());
                assertEquals(DownloadStatus.FAILED.getValue(), result.getSmtPayload().getCarousel().get(1).getMDownloadStatus());
            }
        }

        // Past the 50 MB quota the oldest files go, until the cache fits again.
        File big = File.createTempFile("big", ".bin");
        big.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 20L << 20 is 20,971,520 bytes, so three copies make 62,914,560 bytes, above the
            // quota, and dropping one leaves 41,943,040, which fits.
            file.setLength(20L << 20);
        }
        File dir = new File(host.app.getFilesDir(), "app_inbox_cache");
        for (String name : new String[]{"q1", "q2", "q3"}) {
            cache.cacheFromLocalPath(big.getPath(), name);
            // Each copy must finish before the next starts, so q1, q2 and q3 are ordered oldest to
            // newest for eviction.
            waitFor(() -> new File(dir, name).length() == big.length());
        }
        // The cache logs each copy once its quota check is done.
        waitFor(() -> ShadowLog.getLogsForTag("SMTMediaCache").stream().anyMatch(log -> log.msg.startsWith("isCached:") && log.msg.endsWith("q3")));
        // Only the oldest file, q1, is evicted, because one removal is enough to bring the cache
        // under quota.
        assertFalse(new File(dir, "q1").exists());
        assertTrue(new File(dir, "q2").exists() && new File(dir, "q3").exists());
    }
}
