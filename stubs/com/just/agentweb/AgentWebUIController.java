/*
 * Stand-in for the AgentWeb library's UI controller type (no registry serves the library): the
 * builder takes it and this stand-in shows no UI through it.
 */
package com.just.agentweb;

import android.app.Activity;

public abstract class AgentWebUIController {

    protected final Activity mActivity;

    protected AgentWebUIController(Activity activity) {
        mActivity = activity;
    }
}
