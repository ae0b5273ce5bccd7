package com.just.agentweb.sample.common;

import android.app.Activity;

import com.just.agentweb.AgentWebUIController;

/**
 * The app's UI controller for the web view library, bound to the activity that shows the page.
 */
public class UIController extends AgentWebUIController {

    /**
     * Bound to the activity that hosts the page, as the base controller requires.
     */
    public UIController(Activity activity) {
        super(activity);
    }
}
