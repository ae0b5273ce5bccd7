package com.just.agentweb.sample.fragment;

import android.support.v4.app.Fragment;

/**
 * Named for the log tag only: CommonWebFragment logs under this class's simple name.
 */
public class AgentWebFragment extends Fragment {
}
