/*
 * Has no layout of its own. It forwards to SongsActivity so the existing song screen returns
 * instead of a new copy being stacked. It calls finish on every path, so an intent without the
 * extra just closes.
 */
package com.brarorex.musicapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tap on the song notification. With "DO" set to "radio" it brings the running song
 * screen back to the front, then closes itself.
 */
public class HelperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("radio".equals(getIntent().getStringExtra("DO"))) {
            Intent intent = new Intent(HelperActivity.this, SongsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }
}
