/*
 * Base for the app's Robolectric tests. Each test gets a fresh backend from Host on a free port.
 * The static helpers drive the screens by tapping rows and then opening whatever intent the tapped
 * screen started. The helpers wait with Host.until because every list fills from a network reply
 * on another thread. The row counts they wait for match the three categories, three subcategories
 * and three songs of catalog.tsv, so changing that file changes these waits.
 */
package com.brarorex.musicapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * Runs each test against the stand-in backend serving src/test/resources/catalog.tsv, and walks
 * the screens as a user would: each screen gets the intent that the screen before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    HttpServer server;

    @Before
    public void startBackend() throws Exception {
        // Host.start also repoints BaseClass, so every screen a test opens talks to this server.
        server = Host.start("src/test/resources/catalog.tsv");
    }

    @After
    public void stopBackend() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Opens the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Resolves the class from the intent's component, which explicit intents carry. An intent
        // without one would make getComponent return null.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start, resume and visible, and the given intent
        // is what getIntent returns inside the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the activity that the screen started last. */
    static Intent started(Activity activity) {
        // Pops the oldest intent the activity has started, so two calls return two different
        // intents, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the category row on the launcher and returns the subcategory screen it opens. */
    static SubCategoryActivity category(int row) throws Exception {
        CategoryActivity launcher = Robolectric.setupActivity(CategoryActivity.class);
        RecyclerView list = launcher.findViewById(R.id.recyclerview);
        Host.until(() -> list.getChildCount() == 3);
        // The tap targets the row's linear child; started(launcher) then yields the intent that
        // the tap fired.
        list.getChildAt(row).findViewById(R.id.linear).performClick();
        return open(started(launcher));
    }

    static ListView rows(Activity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.listview);
        // Waits for an exact child count, so a list that stops short of count, or goes past it,
        // times out.
        Host.until(() -> list.getChildCount() == count);
        return list;
    }

    /** Walks from the launcher to the songs of a category row and one of its subcategory rows. */
    static SongsActivity songs(int categoryRow, int subcategoryRow) throws Exception {
        SubCategoryActivity subcategories = category(categoryRow);
        rows(subcategories, 3).getChildAt(subcategoryRow).findViewById(R.id.linear).performClick();
        return open(started(subcategories));
    }

    /** Volley's network threads running in this process. */
    static long dispatchers() {
        // Counts live dispatcher threads across the whole process, including those of queues made
        // by earlier screens that are still running.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /**
     * Types into the screen's search box and picks the first suggestion it offers, checking that
     * the screen's own request queue serves both: no new network threads start.
     */
    static String pick(Activity screen, String typed) throws Exception {
        long running = dispatchers();
        AutoCompleteTextView box = screen.findViewById(R.id.searched);
        box.setText(typed);
        Host.until(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        box.showDropDown();
        // Clicking the first popup row fills the box with that suggestion, which is the text
        // returned.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // Each Volley.newRequestQueue starts new NetworkDispatcher threads. An unchanged count
        // therefore shows the suggestions came through a queue the screen already had.
        assertEquals(running, dispatchers());
        return box.getText().toString();
    }
}
