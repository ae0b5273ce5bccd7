package com.just.agentweb.sample.app;

import com.just.agentweb.sample.util.ConfigModel;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app with other settings: the shipped config.json with some keys changed, read into
 * a ConfigModel the way App reads it.
 */
public final class Settings {

    public static void use(Object... keysAndValues) throws Exception {
        // The path is relative to the working directory, so tests must run from the module folder.
        JSONObject json = new JSONObject(new String(
                Files.readAllBytes(Paths.get("src/main/assets/config.json")), StandardCharsets.UTF_8));
        // Pairs are applied in order, so a later pair for the same key wins. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The static field keeps this model for later tests in the same process until use is
        // called again.
        App.sConfigModel = new ConfigModel(json);
    }
}
