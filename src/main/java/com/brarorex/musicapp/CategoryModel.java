/*
 * Value holder for one song row, set once in the constructor. title and song are read through
 * getters, while id stays a package-private field.
 */
package com.brarorex.musicapp;

/**
 * Holds one song: its id, its title ("songname") and the full address of its file.
 */
public class CategoryModel {
    int id;
    String title;
    String song;

    public CategoryModel(int id, String title, String song) {
        this.id = id;
        this.title = title;
        this.song = song;
    }

    public String getTitle() {
        return title;
    }

    public String getSong() {
        return song;
    }
}
