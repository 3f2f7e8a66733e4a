/*
 * newInstance packs the from and title strings into the fragment's arguments, and onCreate reads
 * them back into mFrom and mTitle. onCreateView inflates the tab, gives the list a NewsAdapter and
 * shows the loading view while mDataList is empty. The adapter reads its fragment's mDataList
 * directly and picks one of two row layouts per item. It binds either a news row or a fresh
 * DuNativeAd with mFrom as its scene. As a PageBackHandler the tab never takes a back press, and
 * it reports whether its list is scrolled to the top.
 */
package com.nx.sdk.coinad.duad;

import ad.adapter.CpuAdClickListener;
import ad.adapter.CpuAdErrorListener;
import ad.adapter.DuNativeAd;
import ad.adapter.FeedItem;
import app.view.PageBackHandler;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One news tab of NXCpuAD: the feed items of a Baidu content channel (posId) in a list. News
 * rows (type 1) open on click; other rows are ad slots shown by a DuNativeAd. Baidu's
 * content-feed loader is not part of this build (see CpuAdCache), so the list stays empty and
 * the loading view shows.
 */
public class DUNativeCpuTabFragment extends Fragment implements PageBackHandler {

    public static final String TAG = "DUNativeCpuTabFragment";

    public List<Object> mDataList = new ArrayList<>();
    public Context mContext;
    public String mTitle = "";
    public String mFrom = "";
    public RecyclerView mRecyclerView;
    public View mLoadingView;
    public NewsAdapter mAdapter;

    /**
     * Arguments outlive the fragment when the system re-creates it, so the values onCreate reads
     * from them still hold afterwards.
     */
    public static DUNativeCpuTabFragment newInstance(int posId, String from, String title) {
        DUNativeCpuTabFragment fragment = new DUNativeCpuTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FROM", from);
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter, which builds each DuNativeAd with it.
        mContext = getContext();
        if (getArguments() != null) {
            // A missing key gives the empty string, never null.
            mFrom = getArguments().getString("FROM", "");
            mTitle = getArguments().getString("TITLE", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nx_cpu_tab_fragment, container, false);
        mRecyclerView = view.findViewById(R.id.cpu_news_list);
        mLoadingView = view.findViewById(R.id.cpu_news_loading);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NewsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // the loading view stays until the list has items
        mLoadingView.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * A list has no back history of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isListTop() {
        // Before onCreateView there is no list, and that counts as the top. Otherwise
        // canScrollVertically(-1) is false only when nothing lies above the first row.
        return mRecyclerView == null || !mRecyclerView.canScrollVertically(-1);
    }

    public static class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        public final DUNativeCpuTabFragment fragment;

        public NewsAdapter(DUNativeCpuTabFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getItemViewType(int position) {
            // Every element of mDataList must be a FeedItem, or the cast throws. Type 1 gives view
            // type 1; any other type, such as 0 or 3, gives 2.
            return ((FeedItem) fragment.mDataList.get(position)).type == 1 ? 1 : 2;
        }

        @NonNull
        @Override
        public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 gets the news row, whose root must be a TextView because
            // onBindViewHolder casts it; 2 gets the ad row.
            int layout = viewType == 1 ? R.layout.nx_cpu_news_item : R.layout.nx_cpu_ad_item;
            return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
            FeedItem item = (FeedItem) fragment.mDataList.get(position);
            if (item.type == 1) {
                ((TextView) holder.rootView).setText(item.data.getTitle());
                // Runs on every bind, so a news row that is recycled back into view is passed to
                // onImpression again.
                item.data.onImpression(holder.rootView);
                // A new listener on each bind replaces the one left from the row's previous item.
                holder.rootView.setOnClickListener(new CpuAdClickListener(this, holder));
            } else {
                // an ad slot: a cached Baidu ad, or on error one ad from AdCacheManager, else the
                // row hides
                ViewGroup container = holder.rootView.findViewById(R.id.cpu_news_ad_container);
                ImageView mark = holder.rootView.findViewById(R.id.cpu_news_ad_mark);
                // A recycled ad row may still hold the previous ad's view; clearing it keeps one
                // ad per row.
                container.removeAllViews();
                // A new ad is built for every bind, so scrolling an ad row out and back builds
                // another.
                DuNativeAd ad = new DuNativeAd(fragment.mContext);
                ad.setScene(fragment.mFrom);
                ad.setAdListener(new CpuAdErrorListener(this, holder, mark, container));
                ad.show(container);
                // Same order as NXDUExpressAD: show(container) first, then resume().
                ad.resume();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows mDataList directly, so a change to the list reaches the screen
            // only after a notify call on this adapter.
            return fragment.mDataList.size();
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same view as itemView, kept under its own name for the binding code.
         */
        public final View rootView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
