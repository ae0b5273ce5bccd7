/*
 * Hosts one CommonWebFragment in the window's content area and gives it each key press first. The
 * activity's own key handling runs only when the fragment returns false. The fragment is cast once
 * in onCreate and reused by every onKeyDown call.
 */
package com.just.agentweb.sample.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.just.agentweb.sample.common.FragmentKeyDown;
import com.just.agentweb.sample.fragment.CommonWebFragment;

/**
 * The launcher: shows CommonWebFragment and lets it take key presses before the activity does.
 */
public class MainActivity extends AppCompatActivity {

    private FragmentKeyDown mFragmentKeyDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager already holds the fragment here, so a second one
        // is not added.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = CommonWebFragment.getInstance(null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // The cast throws ClassCastException unless the fragment implements FragmentKeyDown.
        mFragmentKeyDown = (FragmentKeyDown) fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mFragmentKeyDown.onFragmentKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
