/*
 * Lists the subcategories of one category and lets the user search them. onCreate reads the
 * "categoryid" and "searchsong" extras, calls GetSubCategory and then posts a search for the
 * "searchsong" text; both responses fill the same list and list view, so the order they arrive in
 * decides what shows. When the subcategory answer contains "no_data", the activity opens
 * SongsActivity with subcat_id "0" and finishes. Each keystroke in the search box posts a search
 * whose results become suggestions, and picking one reruns the search and replaces the list.
 */
package com.brarorex.musicapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity {
    ListView lv;

    SubCategoryAdapter subCategoryAdapter;
    SubCategoryModel subCategoryModel;
    String categoryid;
    Intent p;
    ArrayList<SubCategoryModel> subCategoryModelArrayList;
    ImageView ic_arrows, imsearch, search_back;
    ProgressDialog progress;
    AutoCompleteTextView Edsearch;
    String str_dic;
    ArrayList<String> search_name;
    TextView categories;
    String text;
    // Made by GetSubCategory in onCreate; the searches reuse it rather than start new threads.
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        lv = findViewById(R.id.listview);

        ic_arrows = findViewById(R.id.ic_back);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        subCategoryModelArrayList = new ArrayList<>();
        p = getIntent();
        categoryid = p.getStringExtra("categoryid");
        // getStringExtra returns null when the intent carries no such extra; the value is still
        // sent as the search key below.
        text = p.getStringExtra("searchsong");


        // Must run before show_searchresult because it creates requestQueue, which the search adds
        // to; the other order would throw a NullPointerException.
        GetSubCategory();
        show_searchresult(text);
        imsearch = findViewById(R.id.search);
        categories = findViewById(R.id.availablepoints);
        search_back = findViewById(R.id.search_back);
        Edsearch = findViewById(R.id.searched);
        search_name = new ArrayList<String>();
        // The search box and its back arrow start hidden; the search icon shows them and hides the
        // title, and the back arrow does the reverse.
        Edsearch.setVisibility(View.GONE);
        search_back.setVisibility(View.GONE);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        categories.setTypeface(typeface);
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Edsearch.setVisibility(View.GONE);
                search_back.setVisibility(View.GONE);
                imsearch.setVisibility(View.VISIBLE);
                categories.setVisibility(View.VISIBLE);

            }
        });


        imsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Edsearch.setVisibility(View.VISIBLE);
                search_back.setVisibility(View.VISIBLE);
                imsearch.setVisibility(View.GONE);
                categories.setVisibility(View.GONE);


            }

        });
        Edsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lowercased with the device locale before sending, so "Rock" is sent as "rock".
                str_dic = Edsearch.getText().toString().toLowerCase(Locale.getDefault());

                // Posts one request per text change; responses can come back in any order, and the
                // last one to arrive sets the suggestions.
                show_result(str_dic);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Edsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // After a suggestion is picked, the box holds its text, which is sent as typed
                // here without lowercasing.
                text = Edsearch.getText().toString();
                show_searchresult(text);


            }
        });


    }

    /**
     * Posts the category id to the subcategory endpoint and appends one row per result to
     * subCategoryModelArrayList without clearing it first.
     */
    private void GetSubCategory() {

        String url1 = BaseClass.mainURL + "android_sub.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                response.replaceAll("\\n", "");
                String result = response.replaceAll("\\r", "\\n");
                // The check runs on the whole body, so "no_data" anywhere in it takes this branch.
                if (result.contains("no_data")) {
                    Intent intent = new Intent(SubCategoryActivity.this, SongsActivity.class);
                    intent.putExtra("categoryid", categoryid);
                    // Subcategory id "0" is sent with the category id when there are no
                    // subcategories.
                    intent.putExtra("subcat_id", "0");
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack, so back from
                    // SongsActivity skips it.
                    finish();

                } else {
                    try {
                        // Expects a top-level array such as
                        // [{"subcat_id":3,"subname":"Pop","cat_id":1}]; a missing or non-numeric
                        // field throws and ends the loop.
                        JSONArray jArray = new JSONArray(result);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            int sub_category_id = json_data.getInt("subcat_id");
                            String sub_category_name = json_data.getString("subname");
                            int cat_id = json_data.getInt("cat_id");
                            String cat_ids = String.valueOf(cat_id);

                            SubCategoryModel subCategoryModel = new SubCategoryModel(sub_category_id, sub_category_name);
                            subCategoryModelArrayList.add(subCategoryModel);
                            // The adapter is rebuilt for each row, so the cat_id it passes on is
                            // the one from the last row parsed.
                            subCategoryAdapter = new SubCategoryAdapter(SubCategoryActivity.this, subCategoryModelArrayList, cat_ids);
                            lv.setAdapter(subCategoryAdapter);

                        }

                    } catch (JSONException e) {
                        // A parse error is only logged; rows added before it stay in the list.
                        e.printStackTrace();
                    }


                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            // Failures are ignored, leaving the list as it was and showing no message.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category_id", categoryid);
                return params;
            }
        };
        // Stored in the field so the two search methods can use the same queue.
        requestQueue = Volley.newRequestQueue(SubCategoryActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches matches for the typed text and shows their names as suggestions under the search
     * box.
     */
    private void show_result(final String str_dic) {

        String url1 = BaseClass.mainURL + "android_sub_search.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response.replaceAll("\\n", "");
                String result = response.replaceAll("\\r", "");
                try {
                    JSONArray jArray = new JSONArray(result);
                    // search_name is cleared only after the body parses as an array, so a bad
                    // response keeps the previous suggestions.
                    search_name.clear();


                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        int subcat_id = json_data.getInt("subcat_id");
                        String subname = json_data.getString("subname");
                        String cat_id = json_data.getString("cat_id");


                        search_name.add(subname);

                        // A new adapter over the same search_name list is set for each match; a
                        // threshold of 1 lets suggestions appear after one typed character.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SubCategoryActivity.this, R.layout.search, R.id.txt_search, search_name);
                        Edsearch.setAdapter(adapter);
                        Edsearch.setThreshold(1);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", str_dic);
                return params;
            }
        };
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches matches for text and replaces the list view's rows with them, so the search results
     * take the place of the subcategories.
     */
    private void show_searchresult(final String text) {

        String url1 = BaseClass.mainURL + "android_sub_search.php";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response.replaceAll("\\n", "");
                String result = response.replaceAll("\\r", "");
                try {
                    // If the body does not parse as an array, the clear below is skipped and the
                    // current rows stay.
                    JSONArray jArray = new JSONArray(result);
                    // Extract data from json and store into ArrayList as class objects
                    subCategoryModelArrayList.clear();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        int subcat_id = json_data.getInt("subcat_id");
                        String subname = json_data.getString("subname");
                        // getString also accepts a numeric cat_id, returning it as text, whereas
                        // GetSubCategory reads it with getInt.
                        String cat_id = json_data.getString("cat_id");

                        SubCategoryModel subCategoryModel = new SubCategoryModel(subcat_id, subname);
                        subCategoryModelArrayList.add(subCategoryModel);

                        // As in GetSubCategory, the last row's cat_id is the one the adapter
                        // passes to SongsActivity.
                        subCategoryAdapter = new SubCategoryAdapter(SubCategoryActivity.this, subCategoryModelArrayList, cat_id);
                        lv.setAdapter(subCategoryAdapter);
                        subCategoryAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", text);
                return params;
            }
        };
        requestQueue.add(stringRequest);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Has the public void (View) shape that a layout's android:onClick attribute requires.
     */
    public void backClick(View v) {
        finish();
    }
}
