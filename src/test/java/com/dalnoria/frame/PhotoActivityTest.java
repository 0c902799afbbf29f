/*
 * Robolectric tests of PhotoActivity against a local HTTP server. The server maps request paths to
 * byte arrays in served and counts every request in fetched. Each test places an Image and an
 * optional Drawable in App, then builds the activity, as open does. It then drives the screen
 * through clicks, synthetic taps and drags, and files written under App.DOWNLOAD_PATH. The
 * download threads run on their own, so waitFor alternates real sleeps with advancing the main
 * looper until the expected snackbar or activity start appears. Comparing fetched before and after
 * proves that a file already on disk is not fetched again.
 */
package com.dalnoria.frame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnoria.frame.Activities.PhotoActivity;
import com.dalnoria.frame.Objects.Image;
import com.dalnoria.frame.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * Different sizes and seeds make the full and raw bodies differ, so a download from the wrong
     * URL fails assertArrayEquals.
     */
    private static final byte[] FULL = bytes(20000, 7);
    private static final byte[] RAW = bytes(30000, 11);
    /**
     * A concurrent map, because the server's handler thread reads it while a test edits it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Counts every request, 404s included.
     */
    private final AtomicInteger fetched = new AtomicInteger();
    private HttpServer server;
    private ActivityController<PhotoActivity> controller;
    private PhotoActivity activity;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which image() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.incrementAndGet();
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with length -1, meaning no body. Removing /full.jpg is how a
            // failed download is made.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        served.put("/full.jpg", FULL);
        served.put("/raw.jpg", RAW);
        // Downloads need mounted storage; the refusal test unmounts it to reach the no-SD-card
        // branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * A held drawable must be shown as it is, without a load. MATRIX scale type shows that zoom is
     * attached.
     */
    @Test
    public void showsTheHeldDrawableWithZoomNameAndBar() {
        Drawable drawable = picture();
        open(image(), drawable);
        ImageView photo = (ImageView) activity.findViewById(R.id.activity_photo_image);
        assertSame(drawable, photo.getDrawable());
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        TextView name = (TextView) activity.findViewById(R.id.text_name);
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("fonts/Courier.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(View.VISIBLE, bar().getVisibility());
    }

    @Test
    public void loadsTheRegularUrlWithGlideAndThenAttachesZoom() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 × 30 PNG, because Glide must decode actual image data before it shows
        // anything.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        served.put("/regular.png", png.toByteArray());
        open(image(), null);
        final ImageView photo = (ImageView) activity.findViewById(R.id.activity_photo_image);
        // Right after opening, the load has not finished, so zoom is not attached yet.
        assertNotEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        waitFor(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX);
        assertNotNull(photo.getDrawable());
        assertEquals(View.VISIBLE, bar().getVisibility());
    }

    /**
     * The three taps hide, show and hide the bar again. The last tap then lands while the "already
     * downloaded" snackbar is up, and the bar must stay hidden.
     */
    @Test
    public void tapsToggleTheBarExceptWhileASnackbarIsUp() throws Exception {
        open(image(), picture());
        tap();
        assertEquals(bar().getHeight(), bar().getTranslationY(), 0);
        // Guards the first check, which would pass trivially if the bar had height 0.
        assertTrue(bar().getHeight() > 0);
        tap();
        assertEquals(0, bar().getTranslationY(), 0);
        tap();

        new File(App.DOWNLOAD_PATH).mkdirs();
        // The file is pre-written under the id plus the default Full quality, so the download
        // finds it present.
        Files.write(new File(App.DOWNLOAD_PATH + "abc-Full.jpg").toPath(), FULL);
        grantStorage();
        click(R.id.image_download);
        waitFor(() -> snackbar(R.string.wallpaper_already_downloaded));
        tap();
        assertEquals(bar().getHeight(), bar().getTranslationY(), 0);
    }

    @Test
    public void shareSendsThePageLinkThroughAChooser() {
        open(image(), picture());
        click(R.id.image_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the photo's page link, not one of its image URLs.
        assertEquals("https://example.org/photos/abc", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheViewer() {
        open(image(), picture());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no activity remains registered, since this test built only PhotoActivity.
        assertNull(App.getInstance().getLatestActivity());
    }

    @Test
    public void aLongDownwardDragDismissesAndAShortOneSettlesBack() {
        open(image(), picture());
        View layout = activity.findViewById(R.id.activity_photo_swipeBackLayout);
        View child = activity.findViewById(R.id.linear_layout);
        // A 40 px drag over a full second passes the slop but is short and slow. The photo follows
        // exactly 40 px, then settles back to 0 after idling.
        assertEquals(40, drag(layout, 40, 1000), 0);
        idle(1000);
        assertEquals(0, child.getTranslationY(), 0);
        assertFalse(activity.isFinishing());

        // Half the height is past the one-third limit, so the photo slides out and the activity
        // finishes.
        drag(layout, layout.getHeight() / 2, 300);
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesTheFileOnceAndSetOpensTheWallpaperChooser() throws Exception {
        open(image(), picture());
        grantStorage();
        click(R.id.image_download);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A progress dialog titled "downloading" is up while the transfer runs and is gone once it
        // completes.
        assertEquals(activity.getString(R.string.downloading), dialog.getTitleView().getText().toString());
        File file = new File(App.DOWNLOAD_PATH + "abc-Full.jpg");
        waitFor(() -> snackbar(R.string.download_completed));
        assertFalse(dialog.isShowing());
        assertArrayEquals(FULL, Files.readAllBytes(file.toPath()));
        // The completion snackbar's action sets the downloaded file as wallpaper through the
        // chooser.
        click(android.support.design.R.id.snackbar_action);
        assertWallpaperChooser(file);

        // Idling first lets the previous snackbar finish, so the next one is a fresh match.
        idle(1000);
        int fetches = fetched.get();
        click(R.id.image_download);
        waitFor(() -> snackbar(R.string.wallpaper_already_downloaded));
        assertEquals(fetches, fetched.get());

        // Switching to Raw changes the file name to abc-Raw.jpg and the URL to /raw.jpg, so that
        // download is new.
        SharedPreferencesUtils.writeDownloadQuality(activity, "Raw");
        click(R.id.image_download);
        waitFor(() -> snackbar(R.string.download_completed));
        assertArrayEquals(RAW, Files.readAllBytes(new File(App.DOWNLOAD_PATH + "abc-Raw.jpg").toPath()));
    }

    @Test
    public void failedDownloadsOfferRetry() throws Exception {
        served.remove("/full.jpg");
        open(image(), picture());
        grantStorage();
        click(R.id.image_download);
        waitFor(() -> snackbar(R.string.download_failed));
        File file = new File(App.DOWNLOAD_PATH + "abc-Full.jpg");
        // The 404 comes before any file is opened, so nothing is left on disk.
        assertFalse(file.exists());

        served.put("/full.jpg", FULL);
        click(android.support.design.R.id.snackbar_action);
        waitFor(() -> snackbar(R.string.download_completed));
        assertArrayEquals(FULL, Files.readAllBytes(file.toPath()));
        controller.pause().stop().destroy();

        int closedPort;
        // The port is freed as soon as it is read, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Image refused = image();
        // A new id, so the abc-Full.jpg written earlier does not count as already downloaded.
        refused.setImageId("xyz");
        refused.setUrls_full("http://127.0.0.1:" + closedPort + "/full.jpg");
        open(refused, picture());
        click(R.id.image_download);
        waitFor(() -> snackbar(R.string.download_failed));
        // A failed download hides the bar while its snackbar is up.
        assertEquals(bar().getHeight(), bar().getTranslationY(), 0);

        // Retry against a server that never answers: the bar comes back with the snackbar gone,
        // and a transfer left running when the viewer is destroyed never reports to it.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket is bound but never accepts. The request connects and then waits for a
            // reply that never comes.
            refused.setUrls_full("http://127.0.0.1:" + silent.getLocalPort() + "/full.jpg");
            click(android.support.design.R.id.snackbar_action);
            idle(1000);
            // Retrying dismissed the failure snackbar, and the bar came back to 0.
            assertEquals(0, bar().getTranslationY(), 0);
            controller.pause().stop().destroy();
        }
        // Closing the silent socket ends the hanging request. The sleep gives the transfer thread
        // time to fail, and idling then runs anything it posted.
        Thread.sleep(500);
        idle(1000);
    }

    @Test
    public void wallpaperDownloadsOrTakesTheFileAndOpensTheChooser() throws Exception {
        open(image(), picture());
        grantStorage();
        click(R.id.image_wallpaper);
        File file = new File(App.DOWNLOAD_PATH + "abc-Full.jpg");
        // The chooser comes only after the download ends, so the test polls until an activity
        // start is recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertArrayEquals(FULL, Files.readAllBytes(file.toPath()));
        assertWallpaperChooser(file);

        idle(1000);
        int fetches = fetched.get();
        // With the file present, the chooser opens at once, so no polling is needed and no request
        // is made.
        click(R.id.image_wallpaper);
        assertWallpaperChooser(file);
        assertEquals(fetches, fetched.get());
    }

    @Test
    public void refusedPermissionOrMissingStorageFetchesNothing() {
        open(image(), picture());
        click(R.id.image_download);
        // The first click without the permission only asks for it. The denial is then fed back by
        // hand and must produce the permission toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.feedback_need_permission), ShadowToast.getTextOfLatestToast());

        grantStorage();
        // With permission granted but storage unmounted, the click must stop at the no-SD-card
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        idle(1000);
        click(R.id.image_download);
        assertEquals(activity.getString(R.string.feedback_no_sd_card), ShadowToast.getTextOfLatestToast());
        idle(1000);
        // Neither path may reach the server.
        assertEquals(0, fetched.get());
    }

    private Image image() {
        // All three image URLs point at the local server; /regular.png is served only in the Glide
        // test.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Image image = new Image();
        image.setImageId("abc");
        image.setTakenBy("Ann Lee");
        image.setUrls_regular(base + "/regular.png");
        image.setUrls_full(base + "/full.jpg");
        image.setUrls_raw(base + "/raw.jpg");
        image.setUrls_unplash("https://example.org/photos/abc");
        return image;
    }

    // Opens the viewer as its opener does: App holds the photo, then PhotoActivity is started.
    private void open(Image image, Drawable drawable) {
        App.getInstance().setImage(image);
        App.getInstance().setDrawable(drawable);
        controller = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)).setup();
        activity = controller.get();
        // Idling lets layout, first animations and posted work settle before a test inspects the
        // screen.
        idle(1000);
    }

    private Drawable picture() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
    }

    private View bar() {
        return activity.findViewById(R.id.bottom_layout);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted, such as starting a download or showing a snackbar.
        idle(100);
    }

    private boolean snackbar(int text) {
        TextView view = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // The snackbar's text view exists only while a snackbar is attached, hence the null check.
        return view != null && view.getText().toString().equals(activity.getString(text));
    }

    private void assertWallpaperChooser(File file) {
        // Consumes the recorded start, so each call checks a newer chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());
        assertEquals("image/jpeg", attach.getType());
    }

    // Touches the middle of the photo through the swipe layout, then waits out the double-tap time.
    private void tap() {
        View layout = activity.findViewById(R.id.activity_photo_swipeBackLayout);
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // Both events share one down time, so they form one 50 ms gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    // Drags one finger down by distance over the given time, in ten steps, and returns how far the
    // photo had followed it when it is released.
    private float drag(View layout, int distance, long millis) {
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Starts 100 px from the top, so a drag of half the height stays inside the layout.
        float y = 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Step k moves the finger down distance × k / 10. For a 40 px drag, the moves are 4,
            // 8, … up to 40 px.
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * step / 10, MotionEvent.ACTION_MOVE, x, y + distance * step / 10f, 0));
        }
        // Read before ACTION_UP, because release starts animating the translation away.
        float followed = activity.findViewById(R.id.linear_layout).getTranslationY();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y + distance, 0));
        return followed;
    }

    private void idle(long millis) {
        // Advances Robolectric's main-looper clock, running due tasks and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Runs the main looper until done holds, while the download threads work, for at most ten seconds.
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms in real time for the download threads and then runs 10 ms of
        // looper time for their posted callbacks. The final assert turns a timeout into a failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] bytes(int size, int seed) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // i × seed is truncated to its low byte; for example, i = 40 with seed 7 gives 280,
            // stored as 24.
            bytes[i] = (byte) (i * seed);
        }
        return bytes;
    }
}
