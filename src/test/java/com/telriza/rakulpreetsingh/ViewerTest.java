/*
 * Tests the full-screen picture viewer through the app's own screens: each test opens Photos, taps
 * a grid cell, then touches the viewer, taps its buttons or picks menu entries, and checks
 * Fresco's memory cache, the favorites table, Robolectric's download manager and content resolver,
 * and the started intents. Before each test the viewer's static launch_count and rated fields are
 * reset by reflection, and a quality is stored so that no chooser opens. The rate-prompt tests
 * wait for the viewer's showRateDialog field through armed(), while serverPrompts() asks the
 * server directly what it answers for this device.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.telriza.rakulpreetsingh.db.DBHelper;
import com.telriza.rakulpreetsingh.network.CreateService;
import com.telriza.rakulpreetsingh.network.DefaultObject;
import com.telriza.rakulpreetsingh.network.ServiceGenerator;
import com.telriza.rakulpreetsingh.photos.DetailFragment;
import com.telriza.rakulpreetsingh.photos.FullScreenImageViewerFragment;
import com.telriza.rakulpreetsingh.photos.GalleryList;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;
import com.telriza.rakulpreetsingh.zoomable.ZoomableController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The full-screen viewer, opened by tapping a picture in the Photos grid. */
public class ViewerTest extends AppTest {
    /**
     * The rate dialog's text as texts() reports it; tests check that it appears or has gone.
     */
    private static final String PROMPT = "Rate Us !!!!";
    private MySharedPreferences prefs;
    /**
     * prompt() opens the picture at this grid position and then advances it, so each prompt in a
     * test uses a picture that no earlier prompt opened.
     */
    private int prompts;

    /** On a device the app's window is visible, and Fresco loads only into views that are seen. */
    @BeforeClass
    public static void visibleWindows() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @AfterClass
    public static void defaultWindows() {
        // Clearing the property after the class puts later test classes back on Robolectric's
        // default, where windows are not marked visible.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Before
    public void newProcess() {
        // the viewer's per-process statics, as a new process has them
        set("launch_count", 0);
        set("rated", false);
        prefs = MySharedPreferences.getInstance(activity);
        // a quality chosen before, so that no chooser covers the picture
        prefs.add("gallery_quality", "HQ", "string");
    }

    // ---- what a user does ----

    @Test
    public void showsThePreviewThenTheQualityChosenOnceAndChangedFromTheMenu() {
        // An empty quality makes the viewer show the chooser when it opens.
        prefs.add("gallery_quality", "", "string");
        View viewer = open(0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose Default Image Quality", shadowOf(chooser).getTitle());
        // Item 1 of the chooser is HQ and item 0 is VHQ, as the stored preference shows.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("HQ", prefs.getString("gallery_quality"));
        // Both the preview (&t=n) and the picture at the chosen quality (&type=HQ) must reach
        // Fresco's bitmap memory cache.
        assertTrue(host.until(() -> loaded("&t=n") && loaded("&type=HQ"), 10000));

        menu(viewer, R.id.chnage_quality);
        // The menu entry shows the same dialog instance again rather than a new one.
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(0);
        assertEquals("VHQ", prefs.getString("gallery_quality"));
        assertTrue(host.until(() -> loaded("&type=VHQ"), 10000));

        Host.back(activity);
        // A second picture reuses the stored VHQ choice: no chooser shows, and the VHQ image loads
        // after the preview.
        open(1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(host.until(() -> loaded("&t=n") && loaded("&type=VHQ"), 10000));
    }

    @Test
    public void pinchZoomsAndADragWhileZoomedLeavesThePictureInPlace() {
        View image = open(0).findViewById(R.id.image);
        // The controller is read from the viewer's private field so that its scale and transform
        // can be checked directly.
        ZoomableController zoom = (ZoomableController) field("zoomableController", top(), null);
        pinch(60, 300);
        assertTrue(zoom.getScaleFactor() > 1);
        float[] corner = {0, 0};
        zoom.getTransform().mapPoints(corner);
        // After zooming about x = 160, the picture's top-left corner maps to a negative x, past
        // the screen's left edge.
        assertTrue(corner[0] < 0);

        drag(200, 380);
        // While zoomed, a vertical drag pans the picture instead of moving the view, so the image
        // view stays at y = 0 and the viewer stays open.
        assertEquals(0, image.getY(), 0);
        assertTrue(top() instanceof FullScreenImageViewerFragment);

        pinch(300, 60);
        // Pinching from 300 back to 60 must bring the scale back to exactly 1.
        assertEquals(1, zoom.getScaleFactor(), 0);
    }

    @Test
    public void dragFollowsTheFingerSnapsBackWithin30PercentAndClosesBeyondOrOnAnUpwardFlick() {
        View image = open(0).findViewById(R.id.image);
        int height = FullScreenImageViewerFragment.getScreenHeight();
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 200 + height / 5);
        // During the move the image view follows the finger: for a height of 800, a 160-pixel drag
        // puts it at y = 160, within one pixel.
        assertEquals(height / 5, image.getY(), 1);
        touch(MotionEvent.ACTION_UP, 200 + height / 5);
        // Releasing at 20% of the height, below 30%, lets the picture animate back; animate() runs
        // 800 ms of main-looper time so that the animation finishes.
        animate();
        assertEquals(0, image.getY(), 0);
        assertTrue(top() instanceof FullScreenImageViewerFragment);

        // A drag of 40% of the height, past 30%, closes the viewer and shows the Photos screen
        // again.
        drag(200, 200 + height * 2 / 5);
        animate();
        assertTrue(top() instanceof DetailFragment);

        open(0);
        // An upward drag of only 15% (120 pixels at a height of 800) also closes it.
        drag(200, 200 - height * 3 / 20);
        animate();
        assertTrue(top() instanceof DetailFragment);
    }

    @Test
    public void bookmarkStoresTheFavouriteAndASecondTapRemovesItAsReopeningShows() {
        View bookmark = open(0).findViewById(R.id.bookmark);
        GalleryList picture = picture();
        bookmark.performClick();
        assertTrue(bookmark.isSelected());
        // The favorites row for the pid holds the picture as JSON; its pid and image must match
        // the viewer's argument.
        GalleryList stored = new Gson().fromJson(favourite(picture.getPid()), GalleryList.class);
        assertEquals(picture.getPid(), stored.getPid());
        assertEquals(picture.getImage(), stored.getImage());

        Host.back(activity);
        // The bookmark state is per picture: another picture opens unselected, while reopening the
        // first reads its row and shows it selected.
        assertFalse(open(1).findViewById(R.id.bookmark).isSelected());
        Host.back(activity);
        bookmark = open(0).findViewById(R.id.bookmark);
        assertTrue(bookmark.isSelected());

        bookmark.performClick();
        assertFalse(bookmark.isSelected());
        // The second tap deletes the row, so the query finds none.
        assertNull(favourite(picture.getPid()));
        Host.back(activity);
        assertFalse(open(0).findViewById(R.id.bookmark).isSelected());
    }

    @Test
    public void shareStoresTheProcessedBitmapInMediaStoreAndOpensTheChooser() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // what the media provider gives on a device: a row for the image and a file to write
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // The resolver hands out this stream for the row's URI, so whatever the viewer writes
        // there lands in file.
        shadowOf(activity.getContentResolver()).registerOutputStream(row, file);
        // as on a device, the picture arrives after the viewer is laid out
        Fresco.getImagePipeline().pause();
        View share = open(0).findViewById(R.id.share);
        Fresco.getImagePipeline().resume();
        // A tap before the share button has a listener would do nothing, so the test waits for
        // one.
        assertTrue(host.until(share::hasOnClickListeners, 10000));
        share.performClick();

        assertTrue(file.size() > 0);
        // The chooser wraps the send intent in EXTRA_INTENT; its stream extra must be the
        // registered row's URI.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Install App : https://share.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveEnqueuesTheDownloadAndOpenInBrowserViewsTheBrowserUrl() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View viewer = open(0);
        menu(viewer, R.id.save_picture);
        assertSaved();

        menu(viewer, R.id.save_picture_browser);
        // Opening in the browser starts a view intent for the image URL with &t=d&i=b appended.
        assertEquals(picture().getImage() + "&t=d&i=b", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void ratePromptAfter20LaunchesFollowsABookmarkASaveOrABrowserOpen() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 18 is stored and launch() adds one: 19 launches, below the 20 the prompt needs.
        prefs.add("launch_count", "18", "int");
        launch();
        // 19 launches: the server is not asked, no prompt
        open(1).findViewById(R.id.bookmark).performClick();
        host.settle(300);
        assertFalse(texts().contains(PROMPT));

        launch();
        assertEquals(20, prefs.getInt("launch_count"));
        for (int trigger : new int[]{R.id.bookmark, R.id.save_picture, R.id.save_picture_browser}) {
            set("launch_count", 0);
            View viewer = open(0);
            // armed() waits until the viewer's showRateDialog field is true, meaning the server's
            // answer says to prompt this device.
            assertTrue(host.until(this::armed, 5000));
            if (trigger == R.id.bookmark) {
                viewer.findViewById(trigger).performClick();
            } else {
                menu(viewer, trigger);
            }
            shows(PROMPT);
            answer("Later");
            // Later resets the stored count to 0, so 20 is stored again for the next trigger.
            assertEquals(0, prefs.getInt("launch_count"));
            prefs.add("launch_count", "20", "int");
            Host.back(activity);
        }
        // Later told the server nothing, so it still says to prompt this device.
        assertTrue(serverPrompts());
    }

    // ---- the rules ----

    @Test
    public void saveWithoutThePermissionAsksForItAndSavesOnceGranted() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View viewer = open(0);
        menu(viewer, R.id.save_picture);
        // Denying the permission leaves the save undone: no download is enqueued.
        answerPermission(false);
        assertEquals(0, shadowOf(downloads()).getRequestCount());

        menu(viewer, R.id.save_picture);
        // A second save asks for the permission again instead of saving; granting it this time
        // makes the viewer save the picture once.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        answerPermission(true);
        assertSaved();
    }

    @Test
    public void rateAnswersNoThanksAndRateNowTellTheServerWhileBackOnlyResetsTheCount() {
        prefs.add("launch_count", "20", "int");
        prompt();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back, sent to the dialog as a key down and then up, dismisses it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // Back only resets the stored count and tells the server nothing, so the server still says
        // to prompt.
        assertEquals(0, prefs.getInt("launch_count"));
        assertTrue(serverPrompts());

        prefs.add("launch_count", "20", "int");
        prompt();
        answer("No Thanks");
        assertTrue(host.until(() -> !serverPrompts(), 5000));
        // No Thanks tells the server, which then stops prompting this device, and stores rated as
        // true.
        assertTrue(prefs.getBoolean("rated", false));

        // another device, a fresh install
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d" + System.nanoTime());
        prefs.add("rated", "false", "boolean");
        prompt();
        answer("Yes, Rate Now");
        // Rate Now opens this app's store page and also tells the server.
        assertEquals("market://details?id=" + activity.getPackageName(), started(Intent.ACTION_VIEW).getDataString());
        assertTrue(host.until(() -> !serverPrompts(), 5000));
    }

    // ---- helpers ----

    /** Opens Photos (unless shown) and taps the picture at the position in the grid. */
    private View open(int position) {
        // Stays on the Photos screen if it is already shown, so a later open picks from the same
        // grid.
        if (!(top() instanceof DetailFragment)) {
            tap("Photos", "Latest");
        }
        // RecyclerView has a holder only for a laid-out cell, so this waits until the grid has
        // loaded the cell at the position.
        assertTrue(host.until(() -> grid() != null
                && grid().findViewHolderForAdapterPosition(position) != null, 10000));
        grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        // Waiting for a nonzero height makes sure that touch events sent afterwards reach a
        // laid-out viewer.
        assertTrue(host.until(() -> top() instanceof FullScreenImageViewerFragment && top().getView().getHeight() > 0, 5000));
        return top().getView();
    }

    private GalleryList picture() {
        // The viewer's picture comes from its arguments under "item"; tests compare URLs, pid and
        // title against it.
        return (GalleryList) top().getArguments().getSerializable("item");
    }

    private boolean loaded(String suffix) {
        // The cache key is the image URL plus a suffix such as &t=n for the preview or &type=HQ
        // for a quality.
        return Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(picture().getImage() + suffix));
    }

    /** Taps the dots, then the entry of the menu. */
    private void menu(View viewer, int item) {
        viewer.findViewById(R.id.dot_menu).performClick();
        // The dots open the popup; Robolectric's latest popup menu then performs the item as a tap
        // on it would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        host.settle(50);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single finger at x = 160; each event is recycled after dispatch because obtain takes
        // it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, 160, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        // The midpoint splits the motion into two moves: for 200 to 380, the finger goes down at
        // 200, moves to 290 and then 380, and lifts at 380.
        touch(MotionEvent.ACTION_MOVE, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toY);
        touch(MotionEvent.ACTION_UP, toY);
    }

    private void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Two fingers on a line through (160, 200), their distance going from one span to the other. */
    private void pinch(float fromSpan, float toSpan) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        // Six events: first finger down, second finger down, a move at the midway span, a move at
        // the final span, second finger up, first finger up; spans lists the distance for each
        // event in that order.
        float[] spans = {fromSpan, fromSpan, (fromSpan + toSpan) / 2, toSpan, toSpan, toSpan};
        // Pointer index 1 is placed in the action's index bits so that the pointer-down and
        // pointer-up events name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Only the first and last events carry one pointer; the four in between carry both.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                // The fingers sit at 160 ∓ span/2: a span of 60 puts them at 130 and 190, a span
                // of 300 at 10 and 310.
                fingers[p].x = 160 + (p == 0 ? -spans[i] : spans[i]) / 2;
                fingers[p].y = 200;
            }
            MotionEvent event = MotionEvent.obtain(now, now + i, actions[i], count, ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling the main looper runs whatever the gesture posted before the test reads the scale.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity started with the action. */
    private Intent started(String action) {
        Intent found = null;
        // Draining every started intent keeps the last one with the action and leaves none behind,
        // so a later call cannot find an earlier start again.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        assertNotNull("nothing started: " + action, found);
        return found;
    }

    private String favourite(String pid) {
        try (Cursor cursor = new DBHelper(activity).getReadableDatabase()
                .query("favorites", new String[]{"json"}, "pid = ?", new String[]{pid}, null, null, null)) {
            // Gives the stored JSON of the first row for the pid, or null when there is none; the
            // try closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void assertSaved() {
        // Exactly one request: a second enqueue, or none at all, fails here.
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads()).getRequest(0);
        // The download URL is the image URL with &t=d; the file goes into the Download folder as
        // "title pid.jpg".
        assertEquals(picture().getImage() + "&t=d", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath()
                .endsWith("/Download/" + picture().getTitle() + " " + picture().getPid() + ".jpg"));
    }

    /** The user answers the permission dialog; Android hands the answer back as an activity result. */
    private void answerPermission(boolean grant) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric turns a permission request into a started activity for result that carries
        // the requested names.
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        if (grant) {
            // Granting before the result arrives makes a later permission check by the viewer
            // pass.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        host.settle(50);
    }

    /** A new start of the app, which MainActivity counts. */
    private void launch() {
        // Replaces the activity field with a new MainActivity; setting it up is what adds one to
        // the launch count.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle(100);
    }

    /** In a new process, opens another picture, waits for the server's answer and bookmarks it. */
    private void prompt() {
        set("launch_count", 0);
        set("rated", false);
        // A viewer still open from an earlier prompt is closed so that open() taps the grid again.
        if (top() instanceof FullScreenImageViewerFragment) {
            Host.back(activity);
        }
        View viewer = open(prompts++);
        assertTrue(host.until(this::armed, 5000));
        viewer.findViewById(R.id.bookmark).performClick();
        shows(PROMPT);
    }

    private void answer(String button) {
        assertTrue(Host.tap(activity, button));
        host.settle(50);
        assertFalse(texts().contains(PROMPT));
    }

    /** The server's answer has come and says to prompt. */
    private boolean armed() {
        // Reads the instance field of the current viewer; the cast unboxes it, so the field must
        // not be null here.
        return (boolean) field("showRateDialog", top(), null);
    }

    /** Asks the stand-in, as the app does, whether this device is to be prompted. */
    private boolean serverPrompts() {
        DefaultObject ask = new DefaultObject(activity);
        ask.setAction("rateDialogShown");
        // Sends the same rateDialogShown request the app sends, blocks for the single answer and
        // reads its showRateDialog flag.
        return ServiceGenerator.getClient().create(CreateService.class).getRemoteAds(ask)
                .toBlocking().single().getResult().isShowRateDialog();
    }

    /** Reads a field of the viewer (owner null: a static one); sets it first if a value is given. */
    private static Object field(String name, Object owner, Object value) {
        try {
            Field field = FullScreenImageViewerFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null value means read only, so this helper cannot set a field to null.
            if (value != null) {
                field.set(owner, value);
            }
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static void set(String name, Object value) {
        // A null owner makes Field.set and Field.get act on a static field.
        field(name, null, value);
    }
}
