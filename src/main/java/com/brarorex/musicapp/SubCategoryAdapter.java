/*
 * Shows each SubCategoryModel in a maincategory row, reusing recycled rows through a ViewHolder
 * kept in the view's tag. Tapping a row opens SongsActivity with that subcategory's id and name
 * plus the category id given to the constructor.
 */
package com.brarorex.musicapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SubCategoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<SubCategoryModel> subCategoryModelArrayList;
    String subcat_name;
    /**
     * One category id shared by every row, since it is set only in the constructor.
     */
    String categoryid;
    int id;


    public SubCategoryAdapter(SubCategoryActivity subCategoryActivity, ArrayList<SubCategoryModel> subCategoryModelArrayList, String cat_ids) {
        context = subCategoryActivity;
        this.subCategoryModelArrayList = subCategoryModelArrayList;
        categoryid = cat_ids;
    }

    @Override
    public int getCount() {
        return subCategoryModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return subCategoryModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }


    private class ViewHolder {
        LinearLayout lin;
        TextView sub_category_id;
        TextView sub_category_name;
        ImageView img;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the holder stored in the tag is reused.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.maincategory, viewGroup, false);
            holder = new ViewHolder();
            holder.lin = view.findViewById(R.id.linear);

            holder.sub_category_id = view.findViewById(R.id.txt_categoryid);

            holder.sub_category_name = view.findViewById(R.id.txt_categoryname);
            holder.img = view.findViewById(R.id.img);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        SubCategoryModel subcategoryModel = (SubCategoryModel) getItem(position);
        holder.sub_category_id.setText(Integer.toString(subcategoryModel.getSub_cid()));
        holder.sub_category_name.setText(subcategoryModel.getSub_cat_name());

        Typeface typeface= Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf");
        holder.sub_category_name.setTypeface(typeface);



        // The listener is set on every bind because a recycled row may now show another position.
        holder.lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,SongsActivity.class);


                // The entry is read from the list at tap time, not bind time, so it is whatever
                // sits at that position then.
                id = subCategoryModelArrayList.get(position).getSub_cid();
                subcat_name = subCategoryModelArrayList.get(position).getSub_cat_name();
                // An id of 12 becomes the string "12", the same string form SubCategoryActivity
                // uses when it sends "0".
                String ids = Integer.toString(id);
                i.putExtra("subcat_id",ids);
                i.putExtra("categoryid",categoryid);
                i.putExtra("subcatname",subcat_name);
                context.startActivity(i);


            }
        });


        return view;
    }
}
