/*
 * Holds static player settings; PLAYER_SUBTITLE and STREAM_URL stay writable because the service
 * and tests change them at run time.
 */
package com.eldetia.eldetia.settings;

public class Config {

    public static final String PLAYER_TITLE = "Eldetia Radio";
    // Set from the stream's metadata
    public static String PLAYER_SUBTITLE = "Live";
    public static final boolean PLAYER_PREV_NEXT = true;
    // A placeholder; tests point it at stubs/
    public static String STREAM_URL = "https://radio.example/stream";
}
