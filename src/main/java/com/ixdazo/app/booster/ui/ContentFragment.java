/*
 * Hosts the news feed as a child fragment: the view is only a container, and an NXCpuAD fragment
 * is placed into it.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nx.sdk.coinad.ad.NXCpuAD;
import com.nxtools.app.cn3.booster.R;

/**
 * The main screen's second page (the tool_btn tab): the tabbed news feed.
 */
public class ContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        // replace rather than add, so a recreated view gets one feed and not a second one stacked
        // on the first.
        getChildFragmentManager().beginTransaction().replace(R.id.content_container, new NXCpuAD()).commit();
        return view;
    }
}
