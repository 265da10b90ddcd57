/*
 * Drives the song screen from the "Morning Bhajans" list. It covers list taps, play/pause, next
 * and previous, the seek bar, load failures, downloads, the notification, song search, audio
 * focus, phone calls and leaving the screen. SongsActivity has two players, m1 and m2. current
 * reads mAdapter.flag to pick the one in use, so the assertions follow that player rather than a
 * fixed one. The list holds Sunrise Chant (3 s), Lotus Hymn (3 s) and River Prayer (4 s), with
 * lengths taken from Host's media info.
 */
package com.brarorex.musicapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SongsTest extends AppTest {

    /** The player that mAdapter.flag marks as current. */
    static MediaPlayer current(SongsActivity screen) {
        return screen.mAdapter.flag ? screen.m1 : screen.m2;
    }

    static int icon(SongsActivity screen) {
        // The resource id the pause button's drawable came from. As the assertions below show, it
        // is icon4 while a song plays and icon3 when paused or after a failed load.
        return shadowOf(screen.pause.getDrawable()).getCreatedFromResId();
    }

    static AudioManager audio(SongsActivity screen) {
        return (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The song notification as the status bar shows it. */
    static View notification(SongsActivity screen) {
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the posted notification by the id 548853 and inflates its RemoteViews into a
        // throwaway FrameLayout, so its text and click targets can be read.
        Notification notification = shadowOf(manager).getNotification(548853);
        return notification.contentView.apply(screen, new FrameLayout(screen));
    }

    /** Waits until the song that a control started plays, its length shown. */
    static void playing(SongsActivity screen, String length) throws Exception {
        // Waiting on both the playing state and the shown length stops a song that played before
        // from passing the check.
        Host.until(() -> current(screen).isPlaying() && length.equals(text(screen.linear, R.id.endtime)));
    }

    /** Opens the songs of "Morning Bhajans" and taps one; returns once it plays. */
    static SongsActivity play(int row, String length) throws Exception {
        SongsActivity screen = songs(0, 0);
        ListView list = rows(screen, 3);
        // performItemClick takes the row view, its position and its id; the position and the id
        // are both the row index here.
        list.performItemClick(list.getChildAt(row), row, row);
        playing(screen, length);
        return screen;
    }

    @Test
    public void tappingASongPlaysItAndPostsItsName() throws Exception {
        SongsActivity screen = play(0, "00:03");
        // The screen itself is the focus listener it registers when playback starts.
        assertSame(screen, shadowOf(audio(screen)).getLastAudioFocusRequest().listener);
        assertEquals(View.VISIBLE, screen.linear.getVisibility());
        assertEquals(R.drawable.icon4, icon(screen));
        assertEquals("Sunrise Chant", text(notification(screen), R.id.songtext));
        // Advances the main looper's clock by 1.5 s. The values 00:01 and progress 33 both stand
        // for one of the song's three seconds, since 1000 * 100 / 3000 truncates to 33.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", text(screen.linear, R.id.starttime));
        assertEquals(33, ((SeekBar) screen.findViewById(R.id.seekBar2)).getProgress());
    }

    @Test
    public void playPauseTogglesTheCurrentPlayer() throws Exception {
        SongsActivity screen = play(0, "00:03");
        MediaPlayer player = current(screen);
        screen.pause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.icon3, icon(screen));
        Object granted = shadowOf(audio(screen)).getLastAudioFocusRequest();
        screen.pause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.icon4, icon(screen));
        // Resuming asks for audio focus again, with a new request object rather than the one from
        // the first start.
        assertNotSame(granted, shadowOf(audio(screen)).getLastAudioFocusRequest());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        SongsActivity screen = play(0, "00:03");
        // Previous from the first row wraps to the last row, River Prayer at 4 s, and next from
        // there wraps back to the first.
        screen.previous.performClick();
        playing(screen, "00:04");
        assertEquals("River Prayer", text(notification(screen), R.id.songtext));
        screen.next.performClick();
        playing(screen, "00:03");
        assertEquals("Sunrise Chant", text(notification(screen), R.id.songtext));
        screen.pause.performClick();
        Object granted = shadowOf(audio(screen)).getLastAudioFocusRequest();
        // Next still starts the following song while paused, and that start requests focus again.
        screen.next.performClick();
        playing(screen, "00:03");
        assertEquals("Lotus Hymn", text(notification(screen), R.id.songtext));
        assertNotSame(granted, shadowOf(audio(screen)).getLastAudioFocusRequest());
    }

    @Test
    public void aSongThatFailsToLoadIsReportedWithThePlayIcon() throws Exception {
        // Registers a failure for Lotus Hymn's source before the screen exists, so every attempt
        // to load that row throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BaseClass.songURL + "lotus.wav"), new IOException("stream refused"));
        SongsActivity screen = songs(0, 0);
        ListView list = rows(screen, 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The exception's toString becomes the toast text, and the button falls back to the play
        // icon.
        Host.until(() -> "java.io.IOException: stream refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon3, icon(screen));

        list.performItemClick(list.getChildAt(0), 0, 0);
        playing(screen, "00:03");
        ShadowToast.reset();
        // A failing load while another song plays must leave both players stopped rather than
        // carry on with the old one.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.until(() -> "java.io.IOException: stream refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon3, icon(screen));
        assertFalse(screen.m1.isPlaying() || screen.m2.isPlaying());
    }

    @Test
    public void touchingTheSeekBarMovesToThatShareOfTheSong() throws Exception {
        SongsActivity screen = play(2, "00:04");
        SeekBar bar = screen.findViewById(R.id.seekBar2);
        // A touch at the bar's horizontal middle maps to progress 50, and 50% of River Prayer's
        // 4000 ms is the 2000 ms seek awaited below.
        float middle = bar.getWidth() / 2f;
        // Sends a full down, move and up gesture, as a finger would, so both the progress change
        // and the tracking callbacks run.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, middle, bar.getHeight() / 2f, 0));
        }
        assertEquals(50, bar.getProgress());
        Host.until(() -> current(screen).getCurrentPosition() == 2000);
    }

    @Test
    public void downloadSavesTheSongWhenAllowed() throws Exception {
        SongsActivity screen = songs(0, 0);
        ListView list = rows(screen, 3);
        // Granted before the tap, so no permission request is made.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.getChildAt(1).findViewById(R.id.download1).performClick();
        assertEquals("Downloading Started..", ShadowToast.getTextOfLatestToast());
        Host.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Downloaded"));
        // The file is named after the song title inside Sruthi with .mp3 appended, whatever the
        // format of the served file. Its bytes must equal lotus.wav exactly.
        assertEquals("Downloaded Successfully to Storage/Sruthi/Lotus Hymn", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "Sruthi/Lotus Hymn.mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/uploads/lotus.wav")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadAsksForPermissionAndRefusesUnsafeTitles() throws Exception {
        SongsActivity screen = songs(0, 0);
        rows(screen, 3).getChildAt(0).findViewById(R.id.download1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Without the grant the tap asks for write storage, and answering with a denial yields the
        // toast below.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());

        SubCategoryActivity instrumental = category(1);
        Host.until(instrumental::isFinishing);
        // The Instrumental category skips subcategories and lists one song whose title holds
        // parent-directory segments.
        SongsActivity unsafe = open(started(instrumental));
        shadowOf(unsafe.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rows(unsafe, 1).getChildAt(0).findViewById(R.id.download1).performClick();
        // The title ../../escape is refused with an IOException toast, and no file appears outside
        // Sruthi.
        Host.until(() -> "java.io.IOException: Invalid file name: ../../escape".equals(ShadowToast.getTextOfLatestToast()));
        File external = Environment.getExternalStorageDirectory();
        assertFalse(new File(external, "Sruthi/../../escape.mp3").exists());
    }

    @Test
    public void notificationTapBringsTheSongScreenBack() throws Exception {
        SongsActivity screen = play(0, "00:03");
        // The tap target in the notification is its layout view, and the intent it sends carries
        // DO=radio.
        notification(screen).findViewById(R.id.layout).performClick();
        // The notification's intent is not started by the screen, so it is read from the
        // application's record instead.
        Intent tap = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals("radio", tap.getStringExtra("DO"));
        HelperActivity helper = open(tap);
        Intent back = started(helper);
        assertEquals(SongsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void songSearchStopsPlaybackAndShowsTheMatch() throws Exception {
        SongsActivity screen = play(0, "00:03");
        MediaPlayer player = current(screen);
        screen.findViewById(R.id.search).performClick();
        // Search on this screen finishes it, stops the player and passes the picked subcategory
        // name on as searchsong.
        pick(screen, "mor");
        assertTrue(screen.isFinishing());
        assertFalse(player.isPlaying());
        Intent intent = started(screen);
        assertEquals("Morning Bhajans", intent.getStringExtra("searchsong"));
        // The screen opened from that intent shows the single matching subcategory row.
        ListView list = rows(open(intent), 1);
        assertEquals("Morning Bhajans", text(list.getChildAt(0), R.id.txt_categoryname));
    }

    @Test
    public void audioFocusLossPausesOrStopsAndGainResumes() throws Exception {
        SongsActivity screen = play(0, "00:03");
        MediaPlayer player = current(screen);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio(screen)).getLastAudioFocusRequest().listener;
        // A transient loss pauses the player, a gain resumes the same player, and a full loss
        // stops it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }

    @Test
    public void phoneCallsToggleThePlayer() throws Exception {
        SongsActivity screen = play(0, "00:03");
        MediaPlayer player = current(screen);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing pauses and shows the play icon. Going off hook resumes with the pause icon, and
        // idle only posts a toast.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.until(() -> !player.isPlaying());
        assertEquals(R.drawable.icon3, icon(screen));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Host.until(player::isPlaying);
        assertEquals(R.drawable.icon4, icon(screen));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.until(() -> "phone is neither ringing nor in a call".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheSongScreenStopsThePlayerAndGivesUpFocus() throws Exception {
        SongsActivity screen = play(0, "00:03");
        MediaPlayer player = current(screen);
        // ic_arrows and the back key end the screen the same way: the player is reset to IDLE and
        // focus is given up with the screen as listener.
        screen.ic_arrows.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertSame(screen, shadowOf(audio(screen)).getLastAbandonedAudioFocusListener());

        // Uses row 1 on a fresh screen this time, to check the back key on its own.
        SongsActivity other = play(1, "00:03");
        MediaPlayer otherPlayer = current(other);
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(otherPlayer).getState());
        assertSame(other, shadowOf(audio(other)).getLastAbandonedAudioFocusListener());
    }
}
