/*
 * Loads assets/config.json once when the process starts and keeps it as a ConfigModel, which
 * getConfigModel hands to the rest of the app.
 */
package com.just.agentweb.sample.app;

import android.app.Application;

import com.just.agentweb.sample.util.ConfigModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class App extends Application {

    /**
     * The settings read from assets/config.json at start.
     */
    static ConfigModel sConfigModel;

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getAssets().open("config.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            sConfigModel = new ConfigModel(new JSONObject(json));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets/config.json cannot be read", e);
        }
    }

    public static ConfigModel getConfigModel() {
        return sConfigModel;
    }
}
