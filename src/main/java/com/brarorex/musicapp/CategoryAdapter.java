/*
 * Binds each MainCategoryModel to a maincategory row showing its id and name in bold. Tapping a
 * row starts SubCategoryActivity with the category id as the "categoryid" string extra, which that
 * activity sends to the server to fetch its subcategories.
 */
package com.brarorex.musicapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CustomViewHolder> {


    /**
     * Kept by reference, so the rows reflect whatever this list holds when the view binds.
     */
    private List<MainCategoryModel> feedItemList;
    private Context mContext;
    CategoryActivity categoryActivity;
    /**
     * Overwritten on every tap with the id of the tapped row.
     */
    String categoryid;


    public CategoryAdapter(Context context, List<MainCategoryModel> myCategoryList) {
        this.feedItemList = myCategoryList;

        this.mContext = context;

    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView category_name;
        protected TextView category_id;
        ImageView img;
        LinearLayout lin;

        public CustomViewHolder(View view) {
            super(view);
            category_name = view.findViewById(R.id.txt_categoryname);
            category_id = view.findViewById(R.id.txt_categoryid);
            img = view.findViewById(R.id.img);
            lin = view.findViewById(R.id.linear);

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.maincategory, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {


        final MainCategoryModel feedItem = feedItemList.get(i);
        customViewHolder.category_id.setText(String.valueOf(feedItem.getId()));


        customViewHolder.category_name.setText(feedItem.getCategory_name());

        // The font is loaded from assets again on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
        customViewHolder.category_name.setTypeface(typeface);

        customViewHolder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // An id of 5 is sent as the string "5", since SubCategoryActivity reads it with
                // getStringExtra.
                categoryid = String.valueOf(feedItem.getId());
                Intent i = new Intent(mContext,SubCategoryActivity.class);
                i.putExtra("categoryid",categoryid);
                mContext.startActivity(i);


            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
}
