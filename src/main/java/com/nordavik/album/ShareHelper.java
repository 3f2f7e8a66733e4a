/*
 * Process-wide helper that opens the system share chooser, either for one file through a
 * FileProvider URI or for several ready-made URIs; setFileProviderName must be called before
 * shareFile.
 */
package com.nordavik.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

class ShareHelper {
    private String fileProviderName;

    public static ShareHelper getInstance() {
        return Holder.INSTANCE;
    }

    private ShareHelper() {
    }

    public void setFileProviderName(String name) {
        this.fileProviderName = name;
    }

    public void shareFile(Context context, String path) {
        if (TextUtils.isEmpty(fileProviderName)) {
            // Thrown on purpose when no authority is set, since FileProvider.getUriForFile needs
            // one.
            throw new NullPointerException("请在 albumfragment 设置fileProviderName");
        }
        Uri fileUri = FileProvider.getUriForFile(context, fileProviderName, new File(path));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Only a lowercase .mp4 suffix counts as video; every other path is shared as an image.
        shareIntent.setType(path.endsWith(".mp4") ? "video/*" : "image/*");
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    public void shareFiles(Context context, ArrayList<Uri> uriArrayList) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The URIs are sent as given, with no FileProvider or name check, and are typed as images.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    private static class Holder {
        static final ShareHelper INSTANCE = new ShareHelper();
    }
}
