/*
 * Drives the expandable junk-clean list. Each group row shows a trash category with its size and a
 * three-state selection icon, and each child row hosts its own nested expandable list backed by
 * CleanItemExpandableAdapter. Group position 0 can instead be an ad row, which builds and shows a
 * carousel ad once per inflated view. Selection state lives in the TrashGroup objects, in
 * childSelected and in the public checkedChildrenByGroup map. The group checkbox fills that map so
 * the whitelist pass in getGroupView doesn't undo a whole-group selection. getAllItems and
 * getTotalSize read back the current selection, and the ad methods forward lifecycle calls to the
 * latest ad.
 */
package com.ixdazo.app.booster.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.clean.item.TrashGroup;
import com.ixdazo.app.booster.clean.item.TrashItem;
import com.ixdazo.app.booster.clean.model.item.ScanItem;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.model.GroupInfo;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.view.ExpandableChildList;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrashExpandableAdapter extends BaseExpandableListAdapter {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private SelectionListener selectionListener;

    private NXCarouselAD carouselAd;

    private List<TrashGroup> groups;
    private final Context context;
    /**
     * Two view types, typeAd and typeItem, so the list only hands an ad view back as convertView
     * to an ad row and an item view to an item row.
     */
    private int groupTypeCount = 2;
    /**
     * Filled in the constructor with every group index mapped to true; the map passed to the
     * constructor isn't kept.
     */
    private HashMap<Integer, Boolean> expandedStates;
    private final int typeAd = 0;
    private final int typeItem = 1;
    private boolean showArrows;
    /**
     * Paths from the junk-clean whitelist. When a whole group is checked, children on this list
     * are unchecked again in getGroupView unless checkedChildrenByGroup holds their path.
     */
    private final Set<String> whitelist;

    private List<GroupInfo> groupStates;

    /**
     * Indexed [group][child] in getChildView, so it must be at least as large as the groups and
     * their children.
     */
    private boolean[][] childSelected;

    /**
     * Per-group sizes used for the size text when arrows are hidden; they are read by group
     * position only when the list isn't empty.
     */
    private ArrayList<Long> childSizes;


    /**
     * Maps a group position to the child paths selected through that group's checkbox.
     * getChildView makes sure each shown group has a set, and being public, other code can change
     * it too.
     */
    public HashMap<Integer, HashSet<String>> checkedChildrenByGroup = new HashMap<>();

    public TrashExpandableAdapter(Context c, List<TrashGroup> groups, List<GroupInfo> groupStates, HashMap<Integer, Boolean> expandedStates, boolean showArrows, ArrayList<Long> childSizes, boolean[][] childSelected) {
        context = c;
        this.groups = groups;
        this.groupStates = groupStates;
        this.expandedStates = new HashMap<>();
        this.showArrows = showArrows;
        this.childSizes = childSizes;
        this.childSelected = childSelected;

        // Every group starts expanded.
        int i = 0;
        while (i < this.groups.size()) {
            this.expandedStates.put(i, true);
            i++;
        }
        // junk clean whitelist from the app settings
        whitelist = AppConfig.getInstance(context).getJunkCleanWhitelist();
    }

    public void setCarouselAd(NXCarouselAD ad){
        carouselAd = ad;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean expand, View convertView, final ViewGroup parent) {
        final String TAG = "ParentLevelAdapter";
        // The type decides the layout, and only position 0 of an ad group is an ad row.
        final int type = getGroupType(groupPosition);
        final ProgressBar checked;
        switch (type) {
            case typeAd:
                // The ad is built only when a fresh view is inflated, so a recycled ad view keeps
                // the ad already filled into it. The carouselAd field ends up pointing at the most
                // recently built ad, and the lifecycle methods at the end act on that one.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.trash_item_ad_layout,null);
                    RelativeLayout ad_layout= convertView.findViewById(R.id.ad_layout);
                    final RelativeLayout ad_layout_bg= convertView.findViewById(R.id.ad_layout_bg);
                    AppUtils.animateBackground(ad_layout_bg);
                    // The background stays hidden until onLoadSuccess, and a load failure or error
                    // hides it again.
                    ad_layout_bg.setVisibility(View.GONE);

                    // The width is passed in dp: the screen width converted from px, minus 10.
                    carouselAd = new NXCarouselAD(context, AppUtils.pxToDip(context,AppUtils.getScreenWidth(context))-10,"clean_list");
                    NXADListener listener = new NXADListener() {
                        @Override
                        public void onADReady() {

                        }

                        @Override
                        public void onLoadSuccess() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onLoadSuccess");

                            ad_layout_bg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFail() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onLoadFail");
                            ad_layout_bg.setVisibility(View.GONE);

                            // Every reported event uses the same event name, with a key naming the
                            // outcome and the ad's type.
                            Map map = new HashMap();
                            map.put("failed","failed");
                            map.put("type",carouselAd.getType());
                            ReportHelper.reportEventWithParams(context,"Bannerad_clean_list", map);
                        }

                        @Override
                        public void onError() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onError");
                            ad_layout_bg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdShow() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onAdShow");

                            Map map = new HashMap();
                            map.put("show","show");
                            map.put("type",carouselAd.getType());
                            ReportHelper.reportEventWithParams(context,"Bannerad_clean_list", map);
                        }

                        @Override
                        public void onAdClicked() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onAdClicked");

                            Map map = new HashMap();
                            map.put("click","click");
                            map.put("type",carouselAd.getType());
                            ReportHelper.reportEventWithParams(context,"Bannerad_clean_list", map);
                        }

                        @Override
                        public void onAdClosed() {
                            if(DebugConfig.DEBUG)
                                Log.d(TAG, "NxExpressAD onAdClosed");
                        }
                    };
                    carouselAd.setAdListener(listener);
                    // The ad is filled and shown only when FuncLimitChecker reports no limit;
                    // otherwise the listener is still set, but nothing loads.
                    if(!FuncLimitChecker.checkFunctionLimited(context)) {
                        carouselAd.fill(ad_layout);
                        carouselAd.show();
                        carouselAd.onResume();
                    }
                }
                break;
            case typeItem:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_expandable_listview, parent, false);
                }
                View item_top = convertView.findViewById(R.id.item_top);
                // The top section of the row is hidden only for the first group.
                if(groupPosition == 0) {
                    item_top.setVisibility(View.GONE);
                } else {
                    item_top.setVisibility(View.VISIBLE);
                }

                TextView name = convertView.findViewById(R.id.item_expandable_name_text);
                TextView size = convertView.findViewById(R.id.item_expandable_size_text);
                ImageView logo = convertView.findViewById(R.id.item_expandable_logo);

                ImageView imageUpOrDown = convertView.findViewById(R.id.item_expandable_image_upOrdown);
                checked = convertView.findViewById(R.id.item_expandable_image_checked);


                if (showArrows) {
                    imageUpOrDown.setVisibility(View.VISIBLE);

                    if (expand) {
                        imageUpOrDown.setImageResource(R.mipmap.up);

                    } else {
                        imageUpOrDown.setImageResource(R.mipmap.down);
                    }

                } else {
                    imageUpOrDown.setVisibility(View.INVISIBLE);
                }

                long sizeValue;
                TrashGroup group = groups.get(groupPosition);


                name.setText(group.getName());
                logo.setImageDrawable(group.getIcon());


                // Size text is set in layers. Without arrows it comes from childSizes, and with
                // arrows from the group. A completed group state with a non-zero size overrides
                // either, but in arrow mode the group size is written once more below and wins.
                // For example, with arrows off, a childSizes entry of 2048 and a completed state
                // of 4096, the row shows 4096.
                if (!showArrows) {
                    if (childSizes.size() != 0) {

                        size.setText(SizeFormatter.formatSize(childSizes.get(groupPosition)));
                    }

                } else {

                    sizeValue = group.getSize();
                    size.setText(SizeFormatter.formatSize(sizeValue));

                }

                if (groupStates.get(groupPosition).isCompleted()) {
                    long sizeValue2 = groupStates.get(groupPosition).getSize();
                    if (sizeValue2 != 0) {
                        size.setText(SizeFormatter.formatSize(sizeValue2));
                    }
                }


                // The click reads the group's current checked state, flips it, and refreshes all
                // rows so the icons are redrawn from the model.
                checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groups.get(groupPosition).isChecked()) {
                            checked.setBackgroundResource(R.mipmap.radio_active);
                            groups.get(groupPosition).setSelected(false, false);
                            notifyDataSetChanged();
                        } else {
                            // Before the group is selected, every child path is added to this
                            // group's set, so the whitelist pass below treats those children as
                            // chosen and leaves them selected.
                            HashSet<String> checkedChildren = checkedChildrenByGroup.get(groupPosition);
                            if (checkedChildren == null) {
                                checkedChildren = new HashSet<>();
                            }
                            for (TrashItem item : groups.get(groupPosition).getChildren()) {
                                checkedChildren.add(item.getPath());
                            }
                            checkedChildrenByGroup.put(groupPosition, checkedChildren);

                            checked.setBackgroundResource(R.mipmap.radio_0);
                            groups.get(groupPosition).setSelected(true, false);
                            notifyDataSetChanged();
                        }
                        // The listener is called on every tap, so setSelectionListener must be
                        // called before a group checkbox can be tapped.
                        selectionListener.onSelectionChanged();

                    }
                });


                if (showArrows) {
                    size.setText(SizeFormatter.formatSize(group.getSize()));
                    // Clears any progress animation so the background icon shows.
                    checked.setIndeterminateDrawable(null);
                    // Icon mapping: radio_1 for partial, radio_0 for fully checked, radio_active
                    // for unchecked.
                    if (groups.get(groupPosition).isPartial()) {
                        checked.setBackgroundResource(R.mipmap.radio_1);
                    } else {
                        if (groups.get(groupPosition).isChecked()) {
                            List<TrashItem> children = groups.get(groupPosition).getChildren();
                            int uncheckedCount = 0; // whitelisted children unchecked here
                            // For a checked group, each whitelisted child whose path isn't in this
                            // group's set is deselected, with a refresh and a listener call for
                            // each one. For example, three children with one such child give
                            // uncheckedCount 1 and the partial icon; 0 gives the full icon, and 3
                            // gives the unchecked icon.
                            for (TrashItem child : children) {
                                if (whitelist.contains(child.getPath())) {
                                    boolean wasChecked = checkedChildrenByGroup.get(groupPosition) != null && checkedChildrenByGroup.get(groupPosition).contains(child.getPath());
                                    if (!wasChecked) {
                                        child.setSelected(false, true);
                                        uncheckedCount++;

                                        notifyDataSetChanged();
                                        selectionListener.onSelectionChanged();
                                    }
                                }
                            }
                            if (uncheckedCount == 0) {
                                checked.setBackgroundResource(R.mipmap.radio_0);
                            } else if (uncheckedCount == children.size()) {
                                checked.setBackgroundResource(R.mipmap.radio_active);
                            } else {
                                checked.setBackgroundResource(R.mipmap.radio_1);
                            }
                        } else {
                            checked.setBackgroundResource(R.mipmap.radio_active);
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 instead of throwing for a missing list, an out-of-range position, a null group
        // or null children.
        if (groups == null || groups.size() == 0 || groups.size() <= groupPosition || groups.get(groupPosition) == null || groups.get(groupPosition).getChildren() == null) {
            return 0;
        }
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself, not the TrashItem; getChildView fetches the item
        // directly from groups.
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        CleanItemExpandableAdapter childAdapter;

        TrashItem item = groups.get(groupPosition).getChildren().get(childPosition);
        // A new nested list and adapter are built on every call, and convertView isn't reused. The
        // nested list's divider and group indicator are removed so it blends into the parent row.
        final ExpandableChildList childList = new ExpandableChildList(context);
        childList.setDivider(null);

        // The nested adapter gets this adapter, the parent group and this child's flag from
        // childSelected.
        childAdapter = new CleanItemExpandableAdapter(context, item, groups.get(groupPosition), this, childSelected[groupPosition][childPosition]);

        // Makes sure the group has a set in checkedChildrenByGroup, so later code can add to it
        // without a null check.
        if(checkedChildrenByGroup.get(groupPosition) == null) {
            checkedChildrenByGroup.put(groupPosition, new HashSet<String>());
        }


        childAdapter.setSelectionIndex(groupPosition);
        childAdapter.setListener(selectionListener);
        childList.setAdapter(childAdapter);

        childList.setGroupIndicator(null);

        return childList;
    }

    @Override
    public int getGroupType(int groupPosition) {
        final TrashGroup group = groups.get(groupPosition);
        // Only position 0 can be an ad row, and only when its group says so; an ad group at any
        // other position is drawn as a normal item.
        if (groupPosition != 0 || !group.isAdGroup()) {
            return typeItem;
        }
        return typeAd;
    }

    @Override
    public int getGroupTypeCount() {
        return this.groupTypeCount;
    }


    /**
     * Gathers the selected files of all groups, in group order.
     */
    public List<ScanItem> getAllItems() {
        List<ScanItem> items = new ArrayList<>();
        for (TrashGroup group : groups) {
            items.addAll(group.getSelectedFiles());
        }
        return items;
    }

    /**
     * Sums the selected sizes of all groups, in the same units as TrashGroup.getSelectedSize.
     */
    public long getTotalSize() {
        long size = 0;
        for (TrashGroup group : groups) {
            size += group.getSelectedSize();
        }
        return size;
    }


    /**
     * These methods act on the last ad built or set, and do nothing when there is none.
     */
    public void destroyAd(){
        if(carouselAd != null)
            carouselAd.destory();
    }

    public void resumeAd(){
        if(carouselAd != null)
            carouselAd.onResume();
    }

    public void pauseAd(){
        if(carouselAd != null)
            carouselAd.onPause();
    }

}
