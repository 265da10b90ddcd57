/*
 * Holds the server base URLs that the activities put in front of endpoint and file names.
 */
package com.brarorex.musicapp;

public class BaseClass {
    public static String mainURL = "http://musicapp.example/api/android/";
    public static String songURL = "http://musicapp.example/api/uploads/";
    public static String mainURLimage = "http://musicapp.example/api/uploads/";
}
