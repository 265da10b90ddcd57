/*
 * Shows the launcher's category list. onCreate builds the RecyclerView over categoryList, wires
 * the About image and then calls GetCategory, whose reply fills that same list in place. The
 * adapter keeps the list reference it was given when it was built, so rows appear only after the
 * reply is parsed and notifyDataSetChanged runs. The list therefore has to exist before onCreate,
 * which its field initializer ensures.
 */
package com.brarorex.musicapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Lists the main categories from android_category.php; tapping one opens
 * SubCategoryActivity, and the About image opens AboutActivity.
 */
public class CategoryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Shared with categoryAdapter by reference. It is appended to and never cleared, so a second
     * GetCategory call would list every category twice.
     */
    List<MainCategoryModel> categoryList = new ArrayList<>();
    CategoryAdapter categoryAdapter;
    ImageView about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryAdapter(CategoryActivity.this, categoryList);
        recyclerView.setAdapter(categoryAdapter);

        about = findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, AboutActivity.class));
            }
        });

        // Runs after the adapter is attached, so the reply always has an adapter to notify.
        GetCategory();
    }

    /**
     * Posts with no parameters. The reply is a JSON array of objects with cat_id and catname.
     */
    private void GetCategory() {
        String url1 = BaseClass.mainURL + "android_category.php";

        // Volley delivers this listener on the main thread, which lets it touch the adapter
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // getInt and getString throw JSONException when a field is missing, for
                        // example an object that has catname but no cat_id.
                        categoryList.add(new MainCategoryModel(json_data.getInt("cat_id"), json_data.getString("catname")));
                    }
                    categoryAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Each call builds a fresh queue with its own dispatcher threads.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
