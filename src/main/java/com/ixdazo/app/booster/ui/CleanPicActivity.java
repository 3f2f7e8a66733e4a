/*
 * Shows three tabbed pages of files and lets the user select and delete them. Each page is backed
 * by a static table, WXActivity.emojiFiles, otherFiles or friendFiles, whose items carry the tags
 * "emoji", "other" and "friend". The selection lives in the FileTaskManager object. After each
 * change the code picks the current tab's table and tag, then labels the select-all button by
 * comparing how many selected items carry that tag with the table's size. The clean button is
 * enabled only when the selection holds one of the three page tags. Deletion runs on a worker
 * thread that removes each selected file from disk and from all three tables, then returns to the
 * main thread to reload the pages and recompute both buttons.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.model.FileItem;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.Logger;
import com.nxtools.app.cn3.booster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Tab position, fragment index and table choice all share the order 0, 1, 2, and every switch
 * block below repeats that mapping, so they must all be changed together.
 */
public class CleanPicActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Built once in onCreate and handed out by the adapter, so refresh and updateItems reach the
     * same fragment objects the pager displays.
     */
    private ArrayList<CleanPicFragment> pages = new ArrayList<>();
    private FragmentManager fragmentManager;
    private CleanPagerAdapter pagerAdapter;
    private LinearLayout tipLayout;
    /**
     * Selection state is kept in this object rather than in the activity, so each check below
     * reads it again instead of caching counts.
     */
    private FileTaskManager selectionManager = FileTaskManager.getInstance();
    /**
     * Builds the pager, applies the starting tab from the intent, sets the initial button states
     * by hand and then installs the click and tab listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_pic);

        tabLayout=findViewById(R.id.wx_tabLayout);
        viewPager=findViewById(R.id.viewPager);
        // The index passed here matches the page's position, which is also how the activity later
        // finds the page's table.
        pages.add(CleanPicFragment.newInstance(0));
        pages.add(CleanPicFragment.newInstance(1));
        pages.add(CleanPicFragment.newInstance(2));

        tipLayout = findViewById(R.id.tip);

        fragmentManager = getSupportFragmentManager();
        // With three pages, a limit of 3 keeps every fragment alive, so pages.get(...).refresh()
        // and updateItems always reach a created fragment.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CleanPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);

        // num selects the starting tab and must be 0, 1 or 2, because getTabAt(num) is
        // dereferenced without a null check.
        int type = getIntent().getIntExtra("type",0);
        int num= getIntent().getIntExtra("num",0);
        // type 为 1 时重命名第三个标签
        if (type == 1){
            tabLayout.getTabAt(2).setText("空间");
        }

        viewPager.setCurrentItem(num);
        // The tab is selected before the tab listener is added further down, so onTabSelected does
        // not run here; that is why the following lines compute the initial tip and button state
        // themselves.
        tabLayout.getTabAt(num).select();

        // The empty table and empty tag are fallbacks that stay in place when the position matches
        // none of the three cases.
        Hashtable<String,FileItem> files = new Hashtable<>();
        String type2 = "";
        switch (num){
            case 0:files = WXActivity.emojiFiles;
                type2 = "emoji";
                break;
            case 1:files = WXActivity.otherFiles;
                type2 = "other";
                break;
            case 2:files = WXActivity.friendFiles;
                type2 = "friend";
                break;
        }
        // An empty table shows the tip and hides the select-all button; INVISIBLE keeps its layout
        // space, so the row does not shift.
        if (files.size() < 1){
            tipLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.all).setVisibility(View.INVISIBLE);
        }else {
            tipLayout.setVisibility(View.GONE);
            findViewById(R.id.all).setVisibility(View.VISIBLE);
        }
        // Example: emojiFiles holds 4 items and 4 selected items are tagged "emoji", so 4 >= 4
        // gives the deselect label. An empty table also passes, since 0 >= 0, but the button is
        // hidden then.
        if (countByType(selectionManager.getFiles(), type2) >= files.size()){
            ((TextView)findViewById(R.id.all)).setText("取消全选");
        }else {
            ((TextView)findViewById(R.id.all)).setText("全选");
        }
        // collectTypes must run before getTypes, so the types reflect the current selection.
        selectionManager.collectTypes(selectionManager.getFiles());
        // Example: a selection holding only items tagged "b1" has size above 0 but none of the
        // three tags, so the clean button stays disabled.
        if (selectionManager.size() > 0
                && ((selectionManager.getTypes().contains("emoji")
                || selectionManager.getTypes().contains("other")
                || selectionManager.getTypes().contains("friend")))) {
            findViewById(R.id.clean).setEnabled(true);
        } else {
            findViewById(R.id.clean).setEnabled(false);
        }

        // Keeps the tab strip following swipes; the reverse direction is handled in onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles selection of the whole current table. The button's own label serves as the
        // toggle state.
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hashtable<String,FileItem> files = new Hashtable<>();
                String type1 = "";
                switch (tabLayout.getSelectedTabPosition()){
                    case 0:files = WXActivity.emojiFiles;
                        type1 = "emoji";
                        break;
                    case 1:files = WXActivity.otherFiles;
                        type1 = "other";
                        break;
                    case 2:files = WXActivity.friendFiles;
                        type1 = "friend";
                        break;
                }

                if (((TextView)findViewById(R.id.all)).getText().equals("全选")){
                    Logger.log("aaaaaaaaaaaaaaaa","mImageSelectionManager数据清除："+selectionManager.size()+",目标map："+files.size());
                    // Adds every entry of the current tab's table. The other branch removes only
                    // this tab's tag, so selections made on other tabs survive a deselect.
                    selectionManager.addAll(files);
                    Logger.log("aaaaaaaaaaaaaaaa","mImageSelectionManager数据重新添加："+selectionManager.size()+",目标map："+files.size());
                }else {
                    selectionManager.removeByType(type1);
                }

                // After an add, the count normally reaches the table size and the label flips.
                // After a remove, the count drops to 0, which is below any non-empty table size.
                if (countByType(selectionManager.getFiles(), type1) >= files.size()){
                    ((TextView)findViewById(R.id.all)).setText("取消全选");
                    findViewById(R.id.clean).setEnabled(true);
                }else {
                    ((TextView)findViewById(R.id.all)).setText("全选");
                    selectionManager.collectTypes(selectionManager.getFiles());
                    if (selectionManager.size() > 0
                            && ((selectionManager.getTypes().contains("emoji")
                            || selectionManager.getTypes().contains("other")
                            || selectionManager.getTypes().contains("friend")))) {
                        findViewById(R.id.clean).setEnabled(true);
                    } else {
                        findViewById(R.id.clean).setEnabled(false);
                    }
                }

                // Refreshes the fragment at the selected position, the one whose table was just
                // added to or removed from the selection.
                pages.get(tabLayout.getSelectedTabPosition()).refresh();
            }
        });
        findViewById(R.id.clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count shown excludes items tagged "b1", matching deleteSelected, which skips
                // them. Example: 7 selected with 2 tagged "b1" shows 5.
                DialogHelper.getInstance().showDeleteDialog(CleanPicActivity.this, selectionManager.size() - selectionManager.countByType("b1"),
                        new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Deletion starts only on confirm; cancelling leaves the selection
                                // and files untouched.
                                deleteSelected();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Keeps the pager following tab taps, mirroring the page-change listener above.
                viewPager.setCurrentItem(tab.getPosition());

                Hashtable<String,FileItem> files = new Hashtable<>();
                String type2 = "";
                switch (tab.getPosition()){
                    case 0:files = WXActivity.emojiFiles;
                        type2 = "emoji";
                        break;
                    case 1:files = WXActivity.otherFiles;
                        type2 = "other";
                        break;
                    case 2:files = WXActivity.friendFiles;
                        type2 = "friend";
                        break;
                }
                if (files.size() < 1){
                    tipLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.all).setVisibility(View.INVISIBLE);
                }else {
                    tipLayout.setVisibility(View.GONE);
                    findViewById(R.id.all).setVisibility(View.VISIBLE);
                }

            // Unlike onCreate, an empty selection forces the select-all label, so an empty tab
            // with nothing selected reads select-all rather than deselect.
            if (selectionManager.size() == 0 || countByType(selectionManager.getFiles(), type2) < files.size()){
                ((TextView)findViewById(R.id.all)).setText("全选");
                // collectTypes runs first, so the enable check sees the current selection's types.
                selectionManager.collectTypes(selectionManager.getFiles());
                if (selectionManager.size() > 0
                        && ((selectionManager.getTypes().contains("emoji")
                        || selectionManager.getTypes().contains("other")
                        || selectionManager.getTypes().contains("friend")))) {
                    findViewById(R.id.clean).setEnabled(true);
                } else {
                    findViewById(R.id.clean).setEnabled(false);
                }
            }else {
                ((TextView)findViewById(R.id.all)).setText("取消全选");
                findViewById(R.id.clean).setEnabled(true);
            }

            // Refreshes the newly shown page so it reflects the shared selection, which may have
            // changed on another tab.
            pages.get(tabLayout.getSelectedTabPosition()).refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Recomputes the select-all label and clean button from the current selection and tab. The
     * closing check at the end sets the clean state again and so overrides whatever the branch
     * chose.
     */
    public void refreshButtons(){
        Hashtable<String,FileItem> files = new Hashtable<>();
        String type1 = "";
        switch (tabLayout.getSelectedTabPosition()){
            case 0:files = WXActivity.emojiFiles;
                type1 = "emoji";
                break;
            case 1:files = WXActivity.otherFiles;
                type1 = "other";
                break;
            case 2:files = WXActivity.friendFiles;
                type1 = "friend";
                break;
        }
        if (selectionManager.size() == 0 || countByType(selectionManager.getFiles(), type1) < files.size()){
            ((TextView)findViewById(R.id.all)).setText("全选");
            selectionManager.collectTypes(selectionManager.getFiles());
            if (selectionManager.size() > 0
                    && ((selectionManager.getTypes().contains("emoji")
                    || selectionManager.getTypes().contains("other")
                    || selectionManager.getTypes().contains("friend")))) {
                findViewById(R.id.clean).setEnabled(true);
            } else {
                findViewById(R.id.clean).setEnabled(false);
            }
        }else {
            ((TextView)findViewById(R.id.all)).setText("取消全选");
            findViewById(R.id.clean).setEnabled(true);
        }

        // This final check decides the clean button regardless of the branch above. For example,
        // it disables the button when the only selected items are tagged "b1".
        selectionManager.collectTypes(selectionManager.getFiles());
        if (selectionManager.size() > 0
                && ((selectionManager.getTypes().contains("emoji")
                || selectionManager.getTypes().contains("other")
                || selectionManager.getTypes().contains("friend")))) {
            findViewById(R.id.clean).setEnabled(true);
        } else {
            findViewById(R.id.clean).setEnabled(false);
        }
    }

    /**
     * Back behaves the same as the on-screen back button and just finishes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Serves the pre-built fragments by position; getCount follows the size of pages, which is 3
     * after onCreate.
     */
    class CleanPagerAdapter extends FragmentPagerAdapter {

        public CleanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * Deletes every selected file except those tagged "b1", then reloads all three pages and shows
     * a confirmation dialog.
     */
    private void deleteSelected(){
        // Disabled at once so further taps cannot start a second deletion thread while this one
        // runs; only the recompute on the main thread can enable it again.
        findViewById(R.id.clean).setEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A copy taken under the table's lock: the user may change the selection while
                // the files are deleted.
                Collection<FileItem> files = new ArrayList<>(selectionManager.getFiles().values());

                for (FileItem fileItem : files) {
                    // Items tagged "b1" are neither deleted nor removed from the selection.
                    if (!fileItem.getType().equals("b1")) {
                        // 从列表中移除
                        if (WXActivity.emojiFiles != null && WXActivity.emojiFiles.size() > 0) {
                            WXActivity.emojiFiles.remove(fileItem.getPath());
                        }
                        if (WXActivity.otherFiles != null && WXActivity.otherFiles.size() > 0) {
                            WXActivity.otherFiles.remove(fileItem.getPath());
                        }
                        if (WXActivity.friendFiles != null && WXActivity.friendFiles.size() > 0) {
                            WXActivity.friendFiles.remove(fileItem.getPath());
                        }
                        // 删除文件
                        new File(fileItem.getPath()).delete();
                    }
                }

                // Clears only the three page tags; "b1" entries stay selected, which is why the
                // checks below test the collected types and not size alone.
                selectionManager.removeByType("emoji");
                selectionManager.removeByType("other");
                selectionManager.removeByType("friend");
                // Views may only be changed on the main thread, so the page reloads and button
                // updates are posted there.
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each page is reloaded from its table as trimmed by the loop above.
                        pages.get(0).updateItems(WXActivity.emojiFiles);
                        pages.get(1).updateItems(WXActivity.otherFiles);
                        pages.get(2).updateItems(WXActivity.friendFiles);

                        Hashtable<String,FileItem> files1 = new Hashtable<>();
                        String type2 = "";
                        switch (tabLayout.getSelectedTabPosition()){
                            case 0:files1 = WXActivity.emojiFiles;
                                type2 = "emoji";
                                break;
                            case 1:files1 = WXActivity.otherFiles;
                                type2 = "other";
                                break;
                            case 2:files1 = WXActivity.friendFiles;
                                type2 = "friend";
                                break;
                        }
                        // Same label rule as refreshButtons, now applied to the post-deletion
                        // tables and the reduced selection.
                        if (selectionManager.size() == 0 || countByType(selectionManager.getFiles(), type2) < files1.size()){
                            ((TextView)findViewById(R.id.all)).setText("全选");
                            selectionManager.collectTypes(selectionManager.getFiles());
                            if (selectionManager.size() > 0
                                    && ((selectionManager.getTypes().contains("emoji")
                                    || selectionManager.getTypes().contains("other")
                                    || selectionManager.getTypes().contains("friend")))) {
                                findViewById(R.id.clean).setEnabled(true);
                            } else {
                                findViewById(R.id.clean).setEnabled(false);
                            }
                        }else {
                            ((TextView)findViewById(R.id.all)).setText("取消全选");
                            findViewById(R.id.clean).setEnabled(true);
                        }

                        // This check runs after the branch above and always decides the final
                        // enabled state of the clean button, from freshly collected types.
                        selectionManager.collectTypes(selectionManager.getFiles());
                        if (selectionManager.size() > 0
                                && ((selectionManager.getTypes().contains("emoji")
                                || selectionManager.getTypes().contains("other")
                                || selectionManager.getTypes().contains("friend")))) {
                            findViewById(R.id.clean).setEnabled(true);
                        } else {
                            findViewById(R.id.clean).setEnabled(false);
                        }
                        // The dialog is shown only after the pages and buttons are updated.
                        DialogHelper.getInstance().showFileDeletedDialog(CleanPicActivity.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Counts selected items whose tag equals type. Any exception, such as a null tag or a table
     * changed by another thread during iteration, ends the loop and returns the partial count; for
     * example, 3 matches found before the failure returns 3.
     */
    private int countByType(Hashtable<String, FileItem> files, String type) {
        int count = 0;
        try {
            for (FileItem fileItem : files.values()) {
                if (fileItem.getType().equals(type)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
