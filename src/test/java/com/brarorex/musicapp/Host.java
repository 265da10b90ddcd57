/*
 * Binds the tests to a local backend. start serves a catalog file and stubs/uploads, repoints
 * BaseClass's three URLs at it, and registers every served .wav with Robolectric's MediaPlayer
 * shadow. until pumps the main looper while replies arrive on other threads. start must run before
 * any screen sends a request, because the screens read the URLs from BaseClass statics.
 */
package com.brarorex.musicapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.Backend;

/**
 * The host's part for the start and the tests: the stand-in backend on this machine, BaseClass
 * pointed at it, and each served song made playable for Robolectric's MediaPlayer.
 */
final class Host {

    static HttpServer start(String catalog) throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        HttpServer server = Backend.start(0, Paths.get(catalog), Paths.get("stubs/uploads"));
        BaseClass.mainURL = Backend.pages(server);
        // Songs and images share the uploads path, so a song's source is songURL plus its file
        // name.
        BaseClass.songURL = Backend.files(server);
        BaseClass.mainURLimage = Backend.files(server);
        for (File song : new File("stubs/uploads").listFiles((dir, name) -> name.endsWith(".wav"))) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(song);
            // Frame count times 1000 over frame rate gives milliseconds. For example, 132300
            // frames at 44100 Hz is 3000 ms. The long 1000L keeps the product from overflowing
            // int.
            int milliseconds = (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            // Keyed by songURL plus file name; a player given any other string for the same file
            // finds no info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseClass.songURL + song.getName()),
                    new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
        }
        // A device's MediaPlayer reports a duration of 0 before it has a source; Robolectric's has
        // no MediaInfo until then.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0)));
        return server;
    }

    /** Runs the main looper until the condition holds: replies and tasks finish on other threads. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Makes at most 1000 tries with 10 ms sleeps, roughly ten seconds, before the assertion
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Drains tasks posted to the main looper, such as Volley's delivered replies, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
