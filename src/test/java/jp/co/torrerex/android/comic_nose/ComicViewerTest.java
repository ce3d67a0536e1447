/*
 * Drives the ComicViewer activity under Robolectric with simulated swipes, menu key presses and
 * dialog clicks, then checks which drawable the ImageSwitcher shows and whether the page-turn
 * player was playing. Before each test, launch registers the page sound and builds a fully set-up
 * activity. Every helper sends its input and then idles the main looper, so work the activity
 * posts has run before any assertion. playedAndDone reads the private mMediaPlayer field and
 * advances the clock past the sound's length, so each check starts from a stopped player.
 */
package jp.co.torrerex.android.comic_nose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealViewAnimator.class)
public class ComicViewerTest {
    /**
     * Kept so a test can drive the lifecycle past resume, as the end-of-book test does with pause,
     * stop and destroy.
     */
    private ActivityController<ComicViewer> controller;
    private ComicViewer viewer;

    @Before
    public void launch() {
        // The host's part: Robolectric plays only media that a test has registered.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://jp.co.torrerex.android.comic_nose/" + R.raw.page),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, resume and makes the window visible, so input can be
        // dispatched at once.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(ComicViewer.class, intent).setup();
        viewer = controller.get();
    }

    @Test
    public void startsFullScreenOnTheFirstJapanesePage() {
        Window window = viewer.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        int flags = window.getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.imagej0000, shown());
    }

    @Test
    public void swipesTurnPagesWithTheSound() {
        swipe(300, 100);
        assertEquals(R.drawable.imagej0001, shown());
        assertTrue(playedAndDone());
        swipe(100, 300);
        assertEquals(R.drawable.imagej0000, shown());
        assertTrue(playedAndDone());
        // On the first page a backward swipe has nowhere to go, and a swipe with no horizontal
        // travel is not a turn, so neither plays the sound.
        swipe(100, 300);
        swipe(200, 200);
        assertEquals(R.drawable.imagej0000, shown());
        assertFalse(playedAndDone());
    }

    @Test
    public void endOfBookAsksToReadAgainOrClose() {
        // Twelve forward swipes go from page 0 to page 12, the last one, so the next forward swipe
        // opens the dialog instead of turning.
        turn(12);
        assertEquals(R.drawable.imagej0012, shown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog last = swipeForDialog();
        assertEquals(R.drawable.imagej0012, shown());
        assertEquals("The end", shadowOf(last).getTitle().toString());
        assertArrayEquals(viewer.getResources().getStringArray(R.array.lastMenu), shadowOf(last).getItems());
        // Cancelling without a choice leaves the reader on the last page.
        answer(last, -1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.imagej0012, shown());

        // Item 0 with OK restarts the book at page 0 without closing the activity.
        answer(swipeForDialog(), 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.imagej0000, shown());
        assertFalse(viewer.isFinishing());

        turn(12);
        answer(swipeForDialog(), 1, AlertDialog.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
        // The player is read before destroy so its state can still be checked afterwards; END is
        // the state a released MediaPlayer enters.
        MediaPlayer player = ReflectionHelpers.getField(viewer, "mMediaPlayer");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void soundSettingTurnsThePageSoundOffAndOn() {
        AlertDialog sound = select(0);
        assertEquals("Choose the page sound", shadowOf(sound).getTitle().toString());
        assertArrayEquals(viewer.getResources().getStringArray(R.array.sound), shadowOf(sound).getItems());
        // The sound is on by default, which is item 0.
        assertEquals(0, sound.getListView().getCheckedItemPosition());
        answer(sound, 1, AlertDialog.BUTTON_POSITIVE);
        swipe(300, 100);
        assertFalse(playedAndDone());

        sound = select(0);
        assertEquals(1, sound.getListView().getCheckedItemPosition());
        // Clicking an item and then the negative button must not apply it, so the sound stays off.
        answer(sound, 0, AlertDialog.BUTTON_NEGATIVE);
        swipe(300, 100);
        assertFalse(playedAndDone());

        answer(select(0), 0, AlertDialog.BUTTON_POSITIVE);
        swipe(300, 100);
        // Three forward swipes in this test have gone from page 0 to page 3.
        assertEquals(R.drawable.imagej0003, shown());
        assertTrue(playedAndDone());
    }

    @Test
    public void languageSettingSwitchesThePageSet() {
        swipe(300, 100);
        AlertDialog language = select(1);
        assertEquals("Choose the language", shadowOf(language).getTitle().toString());
        assertArrayEquals(viewer.getResources().getStringArray(R.array.language), shadowOf(language).getItems());
        // Switching the language keeps the page index: page 1 of the Japanese set becomes page 1
        // of the English set.
        answer(language, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.imagee0001, shown());
        swipe(300, 100);
        assertEquals(R.drawable.imagee0002, shown());

        // Cancel discards the choice and leaves the English page showing.
        answer(select(1), 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.imagee0002, shown());
        answer(select(1), 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.imagej0002, shown());
    }

    @Test
    public void menuKeyOpensSoundAndLanguage() {
        Menu menu = openMenu();
        assertEquals(2, menu.size());
        assertEquals("Sound", menu.getItem(0).getTitle().toString());
        assertEquals(android.R.drawable.ic_lock_silent_mode_off,
                shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        assertEquals("Language", menu.getItem(1).getTitle().toString());
        assertEquals(android.R.drawable.ic_menu_preferences,
                shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
    }

    /**
     * Sends a full press and release of the menu key to the decor view, then returns the options
     * menu that the shadow activity recorded, failing if none was built.
     */
    private Menu openMenu() {
        View decor = viewer.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertNotNull(menu);
        return menu;
    }

    private AlertDialog select(int index) {
        Menu menu = openMenu();
        // Runs the item's action as if it had been tapped, and then returns whatever dialog was
        // shown last.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void turn(int pages) {
        for (int page = 0; page < pages; page++) {
            swipe(300, 100);
        }
    }

    private AlertDialog swipeForDialog() {
        // The earlier dialog is remembered so that a stale dialog left over from a previous answer
        // cannot pass as the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        swipe(300, 100);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(last != before && last.isShowing());
        return last;
    }

    /** Clicks choice (none when negative), then the button, as a user does. */
    private void answer(AlertDialog dialog, int choice, int button) {
        // A negative choice clicks no item, which is how a cancel with no selection is modelled.
        if (choice >= 0) {
            shadowOf(dialog).clickOnItem(choice);
        }
        // Idling lets the button's click handler run, and the check confirms that the dialog was
        // dismissed.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void swipe(float fromX, float toX) {
        // Both events share one down time, with the release 50 ms later and y fixed at 100, so
        // only the horizontal distance differs. From 300 to 100 moves the finger left and turns
        // forward, and the reverse turns back.
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With the sound registered at 1000 ms, playback is sampled right after the swipe, and idling
     * for 2 s lets it complete before the next check.
     */
    private boolean playedAndDone() {
        MediaPlayer player = ReflectionHelpers.getField(viewer, "mMediaPlayer");
        boolean playing = player.isPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return playing;
    }

    /**
     * Returns the resource id from which the switcher's current page drawable was created.
     */
    private int shown() {
        ImageSwitcher switcher = viewer.findViewById(R.id.ImageSwitcher01);
        ImageView page = (ImageView) switcher.getCurrentView();
        return shadowOf(page.getDrawable()).getCreatedFromResId();
    }
}
