/*
 * Value holder set once in the constructor. CategoryActivity builds one per element of the
 * category reply and hands the list to its adapter.
 */
package com.brarorex.musicapp;

/**
 * Holds one main category's id and name, parsed from the "cat_id" and "catname" fields.
 */
public class MainCategoryModel {
    int id;
    String category_name;

    public MainCategoryModel(int id, String category_name) {
        this.id = id;
        this.category_name = category_name;
    }

    public int getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
