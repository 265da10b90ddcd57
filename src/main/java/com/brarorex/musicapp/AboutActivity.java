/*
 * Shows an about screen with a description and a swipeable image pager. On create it styles the
 * heading, attaches a pager adapter and calls GET_ABOUT, which posts to the about endpoint through
 * Volley and keeps a blocking progress dialog open until an answer or error arrives. The response
 * handler parses nested JSON, writes the description and appends each image URL to the images
 * field, rebuilding the pager adapter after each one. Back navigation only finishes the activity.
 */
package com.brarorex.musicapp;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {
    List<String> images = new ArrayList<>();
    Customadapter customadapter;
    ImageView img, back;
    ProgressDialog progressDialog;
    String url1;
    ViewPager viewPager;
    TextView about,content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        about = findViewById(R.id.textView2);
        content = findViewById(R.id.txt_content);
        // Typeface.createFromAsset throws a RuntimeException if the font asset cannot be read,
        // which would stop onCreate here.
        Typeface typeface= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        about.setTypeface(typeface);
        viewPager = findViewById(R.id.viewpager);
        customadapter = new Customadapter(AboutActivity.this, images);
        viewPager.setAdapter(customadapter);
        GET_ABOUT();
        back = findViewById(R.id.back);
        // This replaces the list after the adapter above took the earlier one, so images added by
        // the response handler reach the pager only through the adapters it builds.
        images = new ArrayList<>();


    }

    /**
     * Sends a POST with an empty body; the dialog cannot be cancelled, so the screen stays blocked
     * until one of the two listeners closes it.
     */
    private void GET_ABOUT() {
        final ProgressDialog dialog = new ProgressDialog(AboutActivity.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
        String url = BaseClass.mainURL + "android_about.php";
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The regex \n matches a newline character.
                String result = response.replaceAll("\\n","");
                JSONObject jsonObject;
                try {
                    // Expects an object whose about value holds another object, for example
                    // {"about":{"content":"...","image":[...]}}; getString returns a nested object
                    // as its JSON text, so about may be either a string or an object.
                    jsonObject = new JSONObject(result);
                    String about = jsonObject.getString("about");
                    JSONObject aboutObject = new JSONObject(about);
                    String description = aboutObject.getString("content");
                    content.setText(description);
                    JSONArray imageArray = aboutObject.getJSONArray("image");
                    for (int i=0; i<imageArray.length();i++)
                    {

                        // Each image entry is parsed again the same way, so entries may be objects
                        // or JSON strings.
                        String imageText = imageArray.getString(i);
                        JSONObject imageObject = new JSONObject(imageText);
                        // getInt throws JSONException if id is missing or not numeric, which jumps
                        // to the catch and stops the loop, keeping the images already added.
                        int id = imageObject.getInt("id");
                        // The stored name is appended to the image base URL, so "a.jpg" becomes
                        // the uploads path followed by a.jpg.
                        String sliderimage = BaseClass.mainURLimage+imageObject.getString("image");
                        images.add(sliderimage);
                        customadapter = new Customadapter(AboutActivity.this, images);
                        viewPager.setAdapter(customadapter);
                        customadapter.notifyDataSetChanged();

                    }
                    // Closed after the loop, so an empty image array closes it too.
                    dialog.cancel();
                } catch (JSONException e) {
                    // Any parse error closes the dialog and shows a toast; a description already
                    // set stays on screen.
                    dialog.cancel();
                    Toast.makeText(AboutActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes land here instead of the response
                // listener.
                dialog.cancel();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<String, String>();


                return params;
            }

        };
        // A new queue is built on each call.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);


    }
    /**
     * Has the public void (View) shape that a layout's android:onClick attribute requires.
     */
    public void backClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
