/*
 * Each onCreateView builds a new, empty FrameLayout from the inflater's context and ignores the
 * container and saved state. The fragment reads no arguments and keeps no state. Because
 * onBackPressed returns false, the back key is left to whoever hosts the page.
 */
package ad.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.view.PageBackHandler;

/**
 * One news tab of NXCpuAD when the lock-screen type is 2 (tab channel id in the "TAB_ID"
 * argument). Baidu's content view for the channel is not part of this build, so the page is
 * blank: it never takes the back key and is always at the top.
 */
public class CpuAdFragment extends Fragment implements PageBackHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isListTop() {
        return true;
    }
}
