/*
 * Feeds a ViewPager one ImageView per address in images. instantiateItem adds the view to the
 * container and returns the view itself as the page key. That is why isViewFromObject compares by
 * identity and why destroyItem can cast the key back to a View. Each page's bitmap arrives later
 * from its own Volley request, so a page stays empty until then.
 */
package com.brarorex.musicapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * ViewPager adapter for the About screen's slider: one page per image address, each image loaded
 * with Volley.
 */
public class Customadapter extends PagerAdapter {
    Context context;
    List<String> images;

    public Customadapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A width and height of 0 ask Volley for the image at full size. With a null error
        // listener, a failed load leaves the page blank.
        ImageRequest imageRequest = new ImageRequest(images.get(position), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null);
        // A new request queue is made for every page instantiated.
        Volley.newRequestQueue(context).add(imageRequest);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
