/*
 * Holds one subcategory's numeric id and display name, built from the subcategory and search
 * responses and read by SubCategoryAdapter for row text and SongsActivity extras.
 */
package com.brarorex.musicapp;

public class SubCategoryModel {
    int sub_cid;
    String sub_cat_name;

    public SubCategoryModel(int sub_category_id, String sub_category_name) {
        this.sub_cid = sub_category_id;
        this.sub_cat_name = sub_category_name;
    }

    public int getSub_cid() {
        return sub_cid;
    }

    public void setSub_cid(int sub_cid) {
        this.sub_cid = sub_cid;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }
}
