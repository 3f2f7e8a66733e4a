/*
 * Builds the tools tab's view and puts a newly created NXCpuWebAD into its tools_container as a
 * child fragment. The public field lets the hosting activity reach that child afterwards.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nx.sdk.coinad.ad.NXCpuWebAD;
import com.nxtools.app.cn3.booster.R;

/**
 * The main screen's third page (the scratch_btn tab): the news web page. MainActivity gives
 * childFragment the back key first, so back walks the page's history before leaving the tab.
 */
public class ToolsFragment extends Fragment {
    public NXCpuWebAD childFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        childFragment = new NXCpuWebAD();
        // replace drops any child already in the container, so after the view is rebuilt the field
        // refers to the child that is attached now.
        getChildFragmentManager().beginTransaction().replace(R.id.tools_container, childFragment).commit();
        return view;
    }
}
