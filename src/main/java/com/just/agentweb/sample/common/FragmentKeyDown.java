package com.just.agentweb.sample.common;

import android.view.KeyEvent;

/**
 * A fragment that takes the activity's key presses first; true means it consumed the key.
 */
public interface FragmentKeyDown {
    /**
     * Return false to leave the key to the activity's default handling.
     */
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
