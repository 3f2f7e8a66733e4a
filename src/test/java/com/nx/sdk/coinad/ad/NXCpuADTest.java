/*
 * Hosts NXCpuAD, a fragment with a tab layout and a view pager of DUNativeCpuTabFragment pages, in
 * a bare FragmentActivity. The tests check its state with no content loaded, after a detach and
 * reattach, and when a click reaches a row that isn't in the list. addNewsFeed builds the host and
 * commits the fragment at once, so each test starts from a feed already shown.
 */
package com.nx.sdk.coinad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.adapter.CpuAdClickListener;

import com.nx.sdk.coinad.duad.DUNativeCpuTabFragment;
import com.nxtools.app.cn3.booster.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NXCpuADTest {

    /** Added as a result page adds it, the news feed shows its twelve tabs; the first page waits. */
    @Test
    public void newsFeedShowsItsTabsWithoutContent() {
        NXCpuAD cpuAd = addNewsFeed();
        // One second of looper time lets the pages be created; no feed content is served, so the
        // first page keeps its loading view and an empty adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(12, cpuAd.mTabLayout.getTabCount());
        DUNativeCpuTabFragment page = (DUNativeCpuTabFragment) cpuAd.mFragmentArrays[0];
        assertEquals(View.VISIBLE, page.mLoadingView.getVisibility());
        assertEquals(0, page.mAdapter.getItemCount());
        assertTrue(cpuAd.isTop());
    }

    /** Left and come back to, the feed shows its pages again; a tap on a row on its way out is ignored. */
    @Test
    public void newsFeedComesBackAndIgnoresTapOnALeavingRow() {
        NXCpuAD cpuAd = addNewsFeed();
        FragmentActivity activity = cpuAd.getActivity();
        shadowOf(Looper.getMainLooper()).idle();

        // Detaching tears down the fragment's views and attaching builds them again; commitNow
        // finishes each step before the next line runs.
        activity.getSupportFragmentManager().beginTransaction().detach(cpuAd).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(cpuAd).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The pager has pages again after the reattach.
        assertTrue(cpuAd.mViewPager.getChildCount() > 0);

        DUNativeCpuTabFragment page = (DUNativeCpuTabFragment) cpuAd.mFragmentArrays[0];
        // The holder is made on a bare TextView and is never bound or attached, so it stands for a
        // row leaving the list; the test passes if the click throws nothing.
        DUNativeCpuTabFragment.NewsViewHolder row = new DUNativeCpuTabFragment.NewsViewHolder(new TextView(activity));
        new CpuAdClickListener(new DUNativeCpuTabFragment.NewsAdapter(page), row).onClick(row.rootView);
    }

    /** Adds the feed as a result page adds it. */
    private static NXCpuAD addNewsFeed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, so the feed's views inflate with the app's styles.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so the transaction can place the feed in it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        NXCpuAD cpuAd = new NXCpuAD();
        // commitNow adds the fragment synchronously, so its views exist when the helper returns.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), cpuAd).commitNow();
        return cpuAd;
    }
}
