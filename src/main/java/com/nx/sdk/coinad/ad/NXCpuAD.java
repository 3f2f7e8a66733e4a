/*
 * Hosts a scrollable strip of twelve tabs over a ViewPager, with one content fragment per tab.
 * onCreate captures the context, the host activity's simple class name (mFrom) and an
 * NXKSContentAD. onCreateView then wires the page listeners and calls bindData, which fills the
 * titles and IDs, prebuilds slots 0 and 1 and attaches MyViewPagerAdapter. The adapter builds the
 * other fragments lazily into mFragmentArrays, which onBackPressed and isTop read by page index,
 * while page changes update mCurrentPage, reach an optional PagerChangedListener and are reported
 * through ReportHelper.
 */
package com.nx.sdk.coinad.ad;

import app.view.PageBackHandler;
import app.ad.cache.ConfigManager;
import ad.adapter.CpuAdFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nx.lib.res.R;
import com.nx.sdk.coinad.duad.DUNativeCpuTabFragment;
import com.nx.sdk.coinad.report.ReportHelper;

public class NXCpuAD extends Fragment {
    public static final String TAG = "NXCpuAD";

    public TabLayout mTabLayout = null;
    public ViewPager mViewPager;
    public ImageView mLoadingImage;
    public TextView mLoadingText;
    public PagerAdapter mPageAdapter;
    /**
     * One slot per tab; its length, 12, is the page count getCount returns, and a slot stays null
     * until bindData or getItem fills it.
     */
    public Fragment[] mFragmentArrays = new Fragment[12];
    public String[] mTabTitles = new String[13 + 1];
    public Context mContext;
    public int mCurrentPage = 0;
    /**
     * Channel ID per tab, at the same index as mFragmentArrays; it is used as TAB_ID or passed to
     * DUNativeCpuTabFragment when that tab's fragment is built.
     */
    public int[] mPositionID = new int[12];
    public NXKSContentAD ksContentAllianceAd;
    public String mFrom = "";
    public PagerChangedListener mListener;
    /**
     * Index of the last reported tab; -1 means none has been reported yet, so the first scroll
     * callback reports the current tab.
     */
    public int mLastSelectTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the context and ksContentAllianceAd already exist
        // when bindData needs them.
        mContext = getContext();
        ksContentAllianceAd = new NXKSContentAD(mContext);
        if (getActivity() != null) {
            // mFrom prefixes report events and is handed to each DUNativeCpuTabFragment; it stays
            // empty when no activity is attached.
            mFrom = getActivity().getClass().getSimpleName();
        }
    }

    /**
     * Gives the current tab's fragment the first chance at Back and returns false when that
     * fragment is not a PageBackHandler or declines. It reads the ViewPager, so onCreateView must
     * have run.
     */
    public boolean onBackPressed() {
        Fragment fragment = mFragmentArrays[mViewPager.getCurrentItem()];
        if (fragment instanceof PageBackHandler) {
            if (((PageBackHandler) mFragmentArrays[mViewPager.getCurrentItem()]).onBackPressed()) {
                // 被fragment拦截，消费事件
                return true;
            }
        }
        return false;
    }

    public void setNative(boolean show) {
    }

    private void bindData() {

        mTabTitles[0] = "推荐";
        mTabTitles[1] = "视频";
        mTabTitles[2] = "娱乐";
        mTabTitles[3] = "热讯";
        mTabTitles[4] = "健康";
        mTabTitles[5] = "军事";
        mTabTitles[6] = "体育";
        mTabTitles[7] = "母婴";
        mTabTitles[8] = "生活";
        mTabTitles[9] = "游戏";
        mTabTitles[10] = "汽车";
        mTabTitles[11] = "科技";

        // Tab 1 gets -1 because slot 1 is filled from ksContentAllianceAd rather than built from
        // an ID.
        mPositionID[0] = 1022;
        mPositionID[1] = -1;
        mPositionID[2] = 1001;
        mPositionID[3] = 1033;
        mPositionID[4] = 1043;
        mPositionID[5] = 1012;
        mPositionID[6] = 1002;
        mPositionID[7] = 1042;
        mPositionID[8] = 1035;
        mPositionID[9] = 1040;
        mPositionID[10] = 1007;
        mPositionID[11] = 1013;

        // The twelve tabs scroll instead of being squeezed to fit.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Lock-screen type 2 selects CpuAdFragment, which takes the ID as a string argument; any
        // other type builds a DUNativeCpuTabFragment from ID, source and title. getItem makes the
        // same choice for the other slots.
        if (ConfigManager.getInstance(mContext).getLockScreenType() == 2) {
            CpuAdFragment fragment = new CpuAdFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TAB_ID", String.valueOf(1022));
            fragment.setArguments(bundle);
            mFragmentArrays[0] = fragment;
        } else {
            mFragmentArrays[0] = DUNativeCpuTabFragment.newInstance(1022, mFrom, mTabTitles[0]);
        }
        // getItem builds from mPositionID only for slots that are still null, so this fragment is
        // what tab 1 shows.
        mFragmentArrays[1] = ksContentAllianceAd.getFragment();

        mPageAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOffscreenPageLimit(1);

        // Must follow setAdapter: the tabs are created from the adapter's count and getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * Tab 1 always answers false. Every other current tab must hold a PageBackHandler, because the
     * fragment is cast without a check.
     */
    public boolean isTop() {
        if (mCurrentPage == 1) { // tab 1 holds the KS content fragment
            return false;
        } else {
            PageBackHandler pageBackHandler = (PageBackHandler) mFragmentArrays[mCurrentPage];
            return pageBackHandler.isListTop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.nx_cpu_layout, container, false);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.tab_viewpager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // report the shown tab once per tab change
                if (mLastSelectTab == -1 || mViewPager.getCurrentItem() != mLastSelectTab) {
                    ReportHelper.reportEvent(mContext,
                            mFrom + "_newslist_show," + mTabTitles[mViewPager.getCurrentItem()]);
                    mLastSelectTab = mViewPager.getCurrentItem();
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                onViewPagerChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bindData();
        // Tabs exist only after bindData's setupWithViewPager, so this call must come after it;
        // only tab 1 gets the red-dot custom view.
        mTabLayout.getTabAt(1).setCustomView(R.layout.tab_title_red_dot);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a tab with a custom view (tab 1) changes here: selecting it hides the red
                // dot for good and turns the title black, and unselecting turns the title grey.
                if (tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.iv_tab_red).setVisibility(View.GONE);
                    TextView text = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    text.setTextColor(Color.BLACK);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView text = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    text.setTextColor(Color.GRAY);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Passes the selected page to the listener set by setPagerChangedListener; with none set,
     * nothing happens.
     */
    public void onViewPagerChanged(int position) {
        if (mListener != null) {
            mListener.onPageChanged(position);
        }
    }


    public final class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fragment only for an empty slot and caches it, so later calls and
            // onBackPressed get the same instance. Example: position 3 with lock-screen type 2
            // gives a CpuAdFragment with TAB_ID "1033"; otherwise it is newInstance(1033, mFrom,
            // mTabTitles[3]).
            if (mFragmentArrays[position] == null) {
                Fragment fragment;
                if (ConfigManager.getInstance(mContext).getLockScreenType() == 2) {
                    int indexId = mPositionID[position];
                    fragment = new CpuAdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("TAB_ID", String.valueOf(indexId));
                    fragment.setArguments(bundle);
                } else {
                    fragment = DUNativeCpuTabFragment.newInstance(mPositionID[position], mFrom, mTabTitles[position]);
                }
                mFragmentArrays[position] = fragment;
            }
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }

    public void setPagerChangedListener(PagerChangedListener listener) {
        mListener = listener;
    }

    public interface PagerChangedListener {
        /**
         * 回调方法
         */
        void onPageChanged(int position);
    }

}
