/*
 * Shows the update prompt built from an UpdateInfo. A weight below 2 reveals a tip checkbox tied
 * to AppConfig's need_show flag, and a weight of 3 hides the close button. Server title and
 * message replace the layout text when present. Closing cancels the dialog and, if the checkbox is
 * visible, stores its state; the update button reports a click event and opens a DownloadDialog
 * with the same info.
 */
package com.ixdazo.app.booster.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdazo.app.booster.model.UpdateInfo;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.util.WindowUtil;
import com.nxtools.app.cn3.booster.R;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private UpdateInfo updateInfo;

    public UpdateDialog(Context context,UpdateInfo updateInfo) {
        super(context);
        this.context = context;
        setContentView(R.layout.upgrade_dialog_layout);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.updateInfo = updateInfo;
        bindViews();

    }

    private void bindViews() {
        if(DebugConfig.DEBUG){
            Log.d("UpdateDialog",updateInfo.versionCode+","+updateInfo.needShow+","+updateInfo.weight);
        }
        // The checkbox starts checked when need_show is false, the inverse of the stored flag; a
        // weight of 2 shows no checkbox and keeps the close button.
        if(updateInfo.weight<2){
            findViewById(R.id.tip).setVisibility(View.VISIBLE);
            if (DebugConfig.DEBUG) {
                Log.d("TEST", "----" + AppConfig.requireInstance().isNeedShow());
            }
            ((CheckBox)findViewById(R.id.tip)).setChecked(!AppConfig.requireInstance().isNeedShow());
        }
        if(updateInfo.weight==3) {
            findViewById(R.id.update_close).setVisibility(View.GONE);
        }
        TextView update_title = findViewById(R.id.update_title);
        TextView update_body = findViewById(R.id.update_body);
        if (!TextUtils.isEmpty(updateInfo.title)) {
            update_title.setText(updateInfo.title);
        }
        if (!TextUtils.isEmpty(updateInfo.message)) {
            update_body.setText(updateInfo.message);
        }

        findViewById(R.id.update_close).setOnClickListener(this);
        findViewById(R.id.update_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_close:
                cancel();
                // The checkbox is saved only while it is visible, so for weight 2 or more
                // need_show is left as it was; checked stores false, unchecked true.
                if(findViewById(R.id.tip).getVisibility()==View.VISIBLE) {
                    if (((CheckBox)findViewById(R.id.tip)).isChecked()) {
                        AppConfig.requireInstance().setNeedShow(false);
                    } else {
                        AppConfig.requireInstance().setNeedShow(true);
                    }
                }
                break;
            case R.id.update_button:
                ReportHelper.reportEvent(context,"BOOSTER_upgrade_new_version_click");
                DownloadDialog dialog = new DownloadDialog(context,updateInfo);
                dialog.show();
                // The download dialog is shown before this one is dismissed.
                dismiss();
                break;
        }
    }


    @Override
    public void show() {
        if (getWindow() != null) {
            // Window preparation runs before super.show, and fullscreen and transparency are
            // applied after it; each step is skipped when the dialog has no window.
            WindowUtil.prepareWindow(getWindow());
        }
        super.show();
        if (getWindow() != null) {
            WindowUtil.applyFullscreen(getWindow());
            WindowUtil.applyTransparency(getWindow());
        }
    }
}
