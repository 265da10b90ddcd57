/*
 * Checks the About screen reached through the launcher's About image. It confirms the screen shows
 * the catalog's about text and two slider images, and that back closes it. It then checks that a
 * catalog without slides still shows its text, and that a non-JSON reply and an unreachable server
 * each raise their own toast. Each case opens the screen from an intent taken off a launcher.
 */
package com.brarorex.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTest {

    /** Taps About on the launcher: the intent it starts. */
    static Intent about() {
        // setupActivity runs the launcher's whole start, so its category request goes out as well.
        CategoryActivity launcher = Robolectric.setupActivity(CategoryActivity.class);
        launcher.findViewById(R.id.about).performClick();
        return started(launcher);
    }

    @Test
    public void aboutShowsTheTextAndTheSlidesAndCloses() throws Exception {
        AboutActivity screen = open(about());
        TextView content = screen.findViewById(R.id.txt_content);
        ViewPager slider = screen.findViewById(R.id.viewpager);
        // The adapter count waits only for the reply. The child views and their drawables appear
        // later, once each Volley image request returns.
        Host.until(() -> slider.getAdapter().getCount() == 2);
        assertEquals("Songs to stream and download.", content.getText().toString());
        Host.until(() -> slider.getChildCount() == 2
                && ((ImageView) slider.getChildAt(0)).getDrawable() != null
                && ((ImageView) slider.getChildAt(1)).getDrawable() != null);

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        Path noSlides = Files.createTempFile("catalog", ".tsv");
        Files.write(noSlides, "about\tNo slides yet.\n".getBytes(StandardCharsets.UTF_8));
        // Repoints BaseClass at a second server whose catalog has an about line but no slides. The
        // @After hook stops only the first server, so this one is stopped at the end of the test.
        HttpServer bare = Host.start(noSlides.toString());
        TextView text = open(about()).findViewById(R.id.txt_content);
        Host.until(() -> "No slides yet.".equals(text.getText().toString()));
        // The latest dialog must already be dismissed once the text arrives, even with nothing to
        // load into the slider.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        bare.stop(0);
    }

    @Test
    public void aboutSaysWhenTheReplyIsBadOrNoServerAnswers() throws Exception {
        // Taken before BaseClass is repointed. The intent only names the screen, so the same
        // intent can open it against each server.
        Intent about = about();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<b>Warning</b>: database unavailable".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        // Every path lands on the root context, so the About request gets HTTP 200 with an HTML
        // body that is not JSON.
        BaseClass.mainURL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/api/android/";
        open(about);
        Host.until(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the connection fails outright, which shows a different toast
        // from the bad-body case.
        broken.stop(0);
        open(about);
        Host.until(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
