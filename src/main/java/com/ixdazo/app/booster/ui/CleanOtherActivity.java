/*
 * Lists the document files held in WXActivity.documentFiles in a three-column grid and lets the
 * user select and delete them. Selection lives in the FileTaskManager instance, where the entries
 * handled here are those whose type is "b1"; select-all adds every document file and deselect
 * removes every "b1" entry. After each change the clean button, the select-all label and the
 * empty-list tip are recomputed from that repository and the list. Deletion runs on a worker
 * thread and posts its UI refresh back to the main thread.
 */
package com.ixdazo.app.booster.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.adapter.OtherFilesAdapter;
import com.ixdazo.app.booster.model.FileItem;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.DialogHelper;
import com.nxtools.app.cn3.booster.R;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

public class CleanOtherActivity extends BaseActivity  {
    private OtherFilesAdapter adapter;
    private RecyclerView fileList;
    private TextView selectAllButton;
    private TextView cleanButton;
    private ImageView backButton;
    private LinearLayout tipLayout;
    private FileTaskManager fileRepository = FileTaskManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_other);
        initViews();
        initListeners();
    }

    private void initViews() {
        tipLayout = findViewById(R.id.tip);
        fileList = findViewById(R.id.pic_image_list);
        selectAllButton = findViewById(R.id.all);
        cleanButton = findViewById(R.id.clean);
        backButton = findViewById(R.id.back_btn);

        adapter = new OtherFilesAdapter(this);
        adapter.setData(WXActivity.documentFiles);
        fileList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        fileList.setAdapter(adapter);
    }

    private void initListeners() {
        // Brings all three views in line with the current list and repository before any listener
        // can fire.
        updateSelectAllButton(); // 更新全选按钮状态
        updateTipVisibility();
        updateCleanButton();

        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label is the state: the select-all label adds every document
                // file, and the other label clears all "b1" selections.
                if (selectAllButton.getText().toString().equals("全选")) {
                    fileRepository.addAll(WXActivity.documentFiles);
                } else {
                    fileRepository.removeByType("b1");
                }
                adapter.notifyDataSetChanged();
                updateSelectAllButton();
                updateCleanButton();
            }
        });
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the number of selected "b1" entries; only confirm starts
                // deletion, and cancel leaves everything as it is.
                DialogHelper.getInstance().showDeleteDialog(CleanOtherActivity.this, fileRepository.countByType("b1"), new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        cleanSelectedFiles();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateCleanButton() {
        fileRepository.collectTypes(fileRepository.getFiles());
        // The button is enabled only when getTypes reports a "b1" entry.
        if (fileRepository.getTypes().contains("b1"))
            cleanButton.setEnabled(true);
        else
            cleanButton.setEnabled(false);
    }

    private void updateSelectAllButton() {
        if (fileRepository.size() > 0) {
            int i = countFilesWithType(fileRepository.getFiles(), "b1");
            // Shows the deselect label once the count of "b1" entries reaches the number of
            // document files, for example 3 of 3, while 2 of 3 shows select all. An empty
            // repository always shows select all.
            if (i >= WXActivity.documentFiles.size()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
        } else {
            selectAllButton.setText("全选");
        }
    }

    private void updateTipVisibility() {
        if (WXActivity.documentFiles.size() < 1)
            tipLayout.setVisibility(View.VISIBLE);
        else
            tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void cleanSelectedFiles() {
        // Disabled first so a second tap cannot start another deletion while the worker runs;
        // updateCleanButton later decides whether to enable it again.
        findViewById(R.id.clean).setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<FileItem> it = fileRepository.getFiles().values().iterator();
                while (it.hasNext()) {
                    FileItem select = it.next();
                    if (select.getType().equals("b1")) {
                        WXActivity.documentFiles.remove(select.getPath());
                        File file = new File(select.getPath());
                        // The path leaves documentFiles before the delete, whatever boolean delete
                        // returns.
                        file.delete();
                    }
                }
                // Selections are removed after the loop, not inside it, because changing the
                // Hashtable while iterating its values would make the iterator throw
                // ConcurrentModificationException.
                fileRepository.removeByType("b1");
                // Views may only be touched on the main thread, so the refresh and the
                // confirmation dialog are posted there.
                TaskExecutor.runOnMainThread(new Runnable() {
                    public void run() {
                        adapter.setData(WXActivity.documentFiles);
                        updateCleanButton();
                        updateSelectAllButton();
                        updateTipVisibility();
                        DialogHelper.getInstance().showFileDeletedDialog(CleanOtherActivity.this);
                    }
                });
            }
        }).start();
    }

    private int countFilesWithType(Hashtable<String, FileItem> files, String type) {
        int i = 0;
        try {
            Iterator<FileItem> it = files.values().iterator();
            while (it.hasNext()) {
                FileItem select = it.next();
                if (select.getType().equals(type)) {
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Recomputes only the clean button and the select-all label, leaving the list and the tip
     * unchanged.
     */
    public void refresh() {
        updateCleanButton();
        updateSelectAllButton();
    }
}
