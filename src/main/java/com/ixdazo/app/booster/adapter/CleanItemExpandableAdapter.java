/*
 * Shows one trash item as a single-group expandable list inside a row of a parent
 * TrashExpandableAdapter: the group row is the item itself, and when the category is a cache group
 * its children are listed beneath it. A tap on a check mark flips the item's selection through
 * setSelected, refreshes this adapter and the parent, and reports to the SelectionListener, so
 * setListener must be called before any row is tapped. The parent's checkedChildrenByGroup, read
 * at selectionIndex, records paths the user checked. The whitelist copy in protectedPaths decides
 * which group rows get a protect icon and are unchecked when drawn. Tapping a row opens a detail
 * dialog, from which a non-cache item can be added to the whitelist.
 */
package com.ixdazo.app.booster.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.BoostApplication;
import com.ixdazo.app.booster.clean.item.CacheTrashGroup;
import com.ixdazo.app.booster.clean.item.TrashFileItem;
import com.ixdazo.app.booster.clean.item.TrashGroup;
import com.ixdazo.app.booster.clean.item.TrashItem;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.settings.AppConfig;
import com.nxtools.app.cn3.booster.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanItemExpandableAdapter extends BaseExpandableListAdapter {

  private LayoutInflater inflater;
  /**
   * The item drawn as the only group row; for a cache category it must be a TrashGroup, because
   * the constructor and getChild cast it to reach its children.
   */
  private TrashItem groupItem;
  private TrashItem categoryItem;
  private TrashExpandableAdapter parentAdapter;
  /**
   * Index into the parent's checkedChildrenByGroup; it stays 0 until setSelectionIndex is called.
   */
  private int selectionIndex = 0;

  private Context context;
  /**
   * Compact mode centers and shrinks the group title and keeps the dialog description visible.
   */
  private boolean compact;

  /**
   * Stays the empty list when type is 0, so no child rows exist then.
   */
  private List<TrashItem> childItems = new ArrayList<>();
  /**
   * The whitelist as read at construction, later grown only by this adapter's whitelist button;
   * changes stored elsewhere afterwards are not seen here.
   */
  private HashSet<String> protectedPaths = new HashSet<>();

  public CleanItemExpandableAdapter(Context context, TrashItem groupItem,
                                    TrashItem categoryItem,
                                    TrashExpandableAdapter parentAdapter,
                                    boolean compact) {
    this.context = context;
    inflater = LayoutInflater.from(BoostApplication.getInstance());
    this.parentAdapter = parentAdapter;
    this.groupItem = groupItem;
    this.categoryItem = categoryItem;
    // categoryItem has to be assigned before this call, since resolveType reads it.
    this.type = resolveType();
    this.compact = compact;
    if (type == 1) {
      // childItems holds the list getChildren returns, and getChildView indexes into it by child
      // position.
      childItems = ((TrashGroup)(this.groupItem)).getChildren();
    }
    protectedPaths.addAll(AppConfig.getInstance(context).getJunkCleanWhitelist());
  }

  public void setSelectionIndex(int index) {
    this.selectionIndex = index;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    super.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    super.unregisterDataSetObserver(observer);
  }

  private TrashExpandableAdapter.SelectionListener listener;

  public void setListener(TrashExpandableAdapter.SelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getGroupCount() {
    // Always exactly one group: the item passed as groupItem.
    return 1;
  }

  @Override
  public int getChildrenCount(int groupPosition) {

    if (type == 1) {
      return childItems.size();
    }

    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groupItem;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    if (type == 1) {
      return ((TrashGroup)groupItem).getChildren().get(childPosition);
    }
    return 0;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(final int position,
                           boolean isExpanded,
                           View convertView,
                           final ViewGroup parent) {

    // Recycled views are reused, so every text, image, visibility and click listener below is set
    // again on each call.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_children_expandable_listview_layout, parent, false);
    }

    ImageView appImage = convertView.findViewById(R.id.item_children_expandable_app_image);
    TextView appName = convertView.findViewById(R.id.item_children_expandable_name);
    ImageView checkedImage = convertView.findViewById(R.id.item_children_expandable_image_checked);
    TextView appSize = convertView.findViewById(R.id.item_children_expandable_text);
    ImageView protectIcon = convertView.findViewById(R.id.protect_icon);
    final TrashItem data = groupItem;
    appSize.setText(SizeFormatter.formatSize(data.getSize()));
    appImage.setImageDrawable(data.getIcon());
    appName.setText(data.getName());

    // The compact changes are applied to the title's existing layout params and text size.
    if (compact) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appName.getLayoutParams();
      lp.addRule(RelativeLayout.CENTER_VERTICAL);
      appName.setTextSize(14);
      appName.setLayoutParams(lp);
    }

    // A whitelisted item is deselected on display unless the parent recorded the user checking it.
    // For example, with path "/a" whitelisted and checkedChildrenByGroup.get(0) empty, drawing the
    // row calls setSelected(false, true) and refreshes both adapters so totals exclude it; once a
    // tap adds "/a" at the check step below, later redraws leave it selected.
    if (!protectedPaths.contains(data.getPath())) {
      protectIcon.setVisibility(View.GONE);
    } else {
      if (!parentAdapter.checkedChildrenByGroup.get(selectionIndex).contains(data.getPath())) {
        groupItem.setSelected(false, true);
        notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
      }
      protectIcon.setVisibility(View.VISIBLE);
    }

    // Checked items show radio_0 and unchecked ones radio_active; the click handler swaps the
    // image at once, before the refresh redraws it.
    if (data.isChecked()) {
      checkedImage.setImageResource(R.mipmap.radio_0);
    } else {
      checkedImage.setImageResource(R.mipmap.radio_active);
    }
    // data is captured final, so the listener acts on the item this view was bound to during this
    // call.
    checkedImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (data.isChecked()) {
          checkedImage.setImageResource(R.mipmap.radio_active);
          data.setSelected(false, true);
          notifyDataSetChanged();
          parentAdapter.notifyDataSetChanged();
        } else {
          // Only checking writes the path into the parent's set for the current selection index;
          // this is what lets a whitelisted item stay checked in the test above.
          parentAdapter.checkedChildrenByGroup.get(selectionIndex).add(data.getPath());

          checkedImage.setImageResource(R.mipmap.radio_0);
          data.setSelected(true, true);
          notifyDataSetChanged();
          parentAdapter.notifyDataSetChanged();
        }

        // listener is called without a null check, so it must have been set.
        listener.onSelectionChanged();
      }
    });

    // Only non-cache groups open the detail dialog on a row tap; for cache groups no row click
    // listener is set here.
    if (type == 0) {
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showItemDialog(data);
        }
      });
    }
    return convertView;
  }

  @Override
  public View getChildView(final int groupPosition,
                           final int childPosition,
                           boolean isLastChild,
                           View convertView,
                           ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_children_children_layout, parent, false);
    }

    ImageView appImage = convertView.findViewById(R.id.item_children_children_image);
    TextView appName = convertView.findViewById(R.id.item_children_children_text);
    ImageView checkedImage = convertView.findViewById(R.id.item_children_children_image_checked);
    TextView appSize = convertView.findViewById(R.id.item_children_children_trash_text);

    // Child rows read from childItems, so they appear only when type is 1.
    final TrashItem childItem = childItems.get(childPosition);
    appSize.setText(SizeFormatter.formatSize(childItem.getSize()));
    appImage.setImageDrawable(childItem.getIcon());
    appName.setText(childItem.getName());

    // The child's check mark shows the child's own checked state, which a tap toggles.
    if (childItem.isChecked()) {
      checkedImage.setImageResource(R.mipmap.radio_0);
    } else {
      checkedImage.setImageResource(R.mipmap.radio_active);
    }
    checkedImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same toggle as the group row, except that checking a child does not record its path in
        // the parent's set.
        if (childItem.isChecked()) {
          checkedImage.setImageResource(R.mipmap.radio_active);
          childItem.setSelected(false, true);
          notifyDataSetChanged();
          parentAdapter.notifyDataSetChanged();
        } else {
          checkedImage.setImageResource(R.mipmap.radio_0);
          childItem.setSelected(true, true);
          notifyDataSetChanged();
          parentAdapter.notifyDataSetChanged();
        }

        listener.onSelectionChanged();
      }
    });

    // Tapping a child row opens the detail dialog for that child.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showItemDialog(childItem);
      }
    });
    return convertView;
  }

  /**
   * Builds the dialog layout from the item's runtime class: file items get the cache layout with
   * their file name, and groups get the file layout with name and size. It then wires the close
   * and whitelist buttons and shows the dialog with a fixed width near the top of the screen.
   */
  private void showItemDialog(TrashItem item) {
    final AlertDialog dialog = new AlertDialog.Builder(context).create();
    View view = null;
    TextView cancelView = null;
    TextView detailView = null;
    TextView nameView = null;
    TextView sizeView = null;
    TextView descriptionView = null;

    if (item instanceof TrashFileItem) {
      TrashFileItem fileItem = (TrashFileItem) item;
      view = inflater.inflate(R.layout.dialog_layout_cache, null, false);
      nameView = view.findViewById(R.id.dialog_layout_cache_title);
      sizeView = view.findViewById(R.id.dialog_layout_cache_size);
      detailView = view.findViewById(R.id.dialog_layout_cache_path);
      cancelView = view.findViewById(R.id.dialog_layout_cache_ok);
      TextView pathFlag = view.findViewById(R.id.path_flag);

      descriptionView = view.findViewById(R.id.dialog_layout_cache_description);

      nameView.setText(item.getName());
      sizeView.setText(" " + SizeFormatter.formatSize(item.getSize()));

      String fileName = fileItem.file.getName();
      // When the file name is empty, both the name line and its label are hidden.
      if (!TextUtils.isEmpty(fileName)) {
        detailView.setText(" " + fileName);
      } else {
        detailView.setVisibility(View.GONE);
        pathFlag.setVisibility(View.GONE);
      }

    } else if (item instanceof TrashGroup) {
      view = inflater.inflate(R.layout.dialog_layout_file, null, false);

      TrashGroup group = (TrashGroup)item;
      nameView = view.findViewById(R.id.dialog_layout_file_title);
      sizeView = view.findViewById(R.id.dialog_layout_file_size);
      detailView = view.findViewById(R.id.dialog_layout_file_contain);
      cancelView = view.findViewById(R.id.dialog_layout_file_ok);
      descriptionView = view.findViewById(R.id.dialog_layout_file_description);

      this.context.getResources().getString(R.string.dialog_contains);
      nameView.setText(group.getName());
      sizeView.setText(" " + SizeFormatter.formatSize(item.getSize()));
    }

    // The description is shown only in compact mode.
    if (!compact) {
      descriptionView.setVisibility(View.GONE);
      notifyDataSetChanged();
    } else {
      descriptionView.setVisibility(View.VISIBLE);
    }

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Adds the row's item to the junk clean whitelist and unchecks it. Rows under a cache group
    // are not matched against the whitelist, so they offer no such button.
    final TrashItem whitelistItem = item;
    View whitelistView = view.findViewById(R.id.add_to_whitelist);
    // Only non-cache rows (type 0) show the whitelist button.
    whitelistView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    whitelistView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The stored set is copied into a new HashSet, extended and written back, so the set
        // returned by getJunkCleanWhitelist is not changed in place.
        Set<String> whitelist = new HashSet<>(AppConfig.getInstance(context).getJunkCleanWhitelist());
        whitelist.add(whitelistItem.getPath());
        AppConfig.getInstance(context).setJunkCleanWhitelist(whitelist);
        // Updating protectedPaths as well makes the refreshed group row show the protect icon
        // without rereading the config.
        protectedPaths.add(whitelistItem.getPath());
        // Whitelisting also deselects the item, and the listener is told so totals update.
        whitelistItem.setSelected(false, true);
        notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
        listener.onSelectionChanged();
        dialog.dismiss();
      }
    });
    dialog.setView(view);

    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // Width is fixed at 280 dp converted to pixels, height wraps the content, and the window is
    // pinned to the top center, offset 142 dp down; attributes are applied before show.
    lp.width = AppUtils.dipToPx(context, 280);
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    lp.y = AppUtils.dipToPx(context, 142);
    window.setAttributes(lp);

    dialog.show();
  }

  private int type;

  // 1 when the category is a cache group (its entries are shown as children), otherwise 0
  public int resolveType() {
    int type = 0;

    if (categoryItem instanceof CacheTrashGroup) {
      type = 1;
    } else {
      type = 0;
    }

    return type;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Children report as selectable, so the list delivers child clicks.
    return true;
  }
}
