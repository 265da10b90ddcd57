/*
 * Unlike AppTest, it starts its own server on stubs/catalog.tsv and never stops it. It runs as a
 * single test method, so it can be launched like any other test. Native graphics mode lets the
 * drawing into the bitmap produce real pixels.
 */
package com.brarorex.musicapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher, CategoryActivity, in Robolectric (the app's host here) against the
 * stand-in backend, prints the rows it shows and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start("stubs/catalog.tsv");
        CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits only for at least one row, and then prints the children laid out at that point.
        Host.until(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.txt_categoryname)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the FileOutputStream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
