/*
 * Shows scanned files from a map as RecyclerView rows with a thumbnail, name and size, and lets
 * the user mark files or open them. setData turns the map into an entry array that the other
 * methods index by position. Binding picks a look by the file type from ContactLookup: videos and
 * images get a Picasso thumbnail, videos also a duration, and other files an icon chosen by
 * extension. Tapping the tip icon adds or removes the file in the shared FileTaskManager and
 * refreshes the hosting CleanOtherActivity. Tapping the row plays, previews or opens the file.
 */
package com.ixdazo.app.booster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdazo.app.booster.model.FileItem;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.ui.CleanOtherActivity;
import com.ixdazo.app.booster.ui.VideoPlayerActivity;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.ContactLookup;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.view.ForegroundImageView;
import com.nxtools.app.cn3.booster.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class OtherFilesAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private final int typeVideo = 1;
    private final int typeImage = 0;
    /**
     * Snapshot of the map taken in setData; positions index into this array, and it stays null
     * until setData runs.
     */
    private Map.Entry<String, FileItem>[] entries;
    private FileTaskManager fileManager = FileTaskManager.getInstance();

    public OtherFilesAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replacing the array and calling notifyDataSetChanged redraws every row; changes made to the
     * map afterwards aren't seen until setData is called again.
     */
    public void setData(Hashtable<String, FileItem> map) {
        entries = ContactLookup.toEntryArray(map);
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_adapter_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        final FileItem fileItem = entries[position].getValue();
        final String uri = Uri.decode(Uri.fromFile(new File(fileItem.getPath())).toString());
        String type = ContactLookup.getInstance().getFileType(fileItem.getPath());
        switch (type) {
            case "video":{
                // Holders are recycled, so each branch sets the duration text's visibility itself
                // instead of relying on what the previous row left.
                holder.timeText.setVisibility(View.VISIBLE);
                Picasso.get().load(uri)
                        .placeholder(activity.getResources().getDrawable(R.mipmap.image_laoding))
                        .into(holder.thumbnail);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // The duration is a length of time, not a moment: formatted in UTC, no zone shifts it.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Date treats the value as milliseconds, so 3723000 prints as 01:02:03; the HH
                // field wraps at 24 hours.
                String time = format.format(new Date(ContactLookup.getVideoDuration(uri)));
                holder.timeText.setText(time);
                break;
            }
            case "image":
                holder.timeText.setVisibility(View.GONE);
                Picasso.get().load(uri)
                        .placeholder(activity.getResources().getDrawable(R.mipmap.image_laoding))
                        .into(holder.thumbnail);
                break;
            default:
                holder.timeText.setVisibility(View.GONE);
                // Other files load a bundled icon resource, resized to a 72dp square and
                // centre-cropped.
                Picasso.get().load(getFileIcon(uri)).resize(AppUtils.dipToPx(activity, 72), AppUtils.dipToPx(activity, 72)).centerCrop().placeholder(activity.getResources().getDrawable(R.mipmap.image_laoding))
                        .into(holder.thumbnail);
                break;
        }
        holder.fileSizeText.setText(SizeFormatter.formatSize(fileItem.getSize(), true));
        holder.fileNameText.setText(fileItem.getName());
        // The tip icon shows whether FileTaskManager already holds this file.
        if (fileManager.contains(fileItem)) {
            holder.tipIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.tip));
        } else {
            holder.tipIcon.setImageDrawable(activity.getResources().getDrawable(R.mipmap.tip_null));
        }
        holder.tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the file in the shared manager, removing it by its file Uri. The
                // activity is cast to CleanOtherActivity to refresh it, so this adapter must be
                // hosted there, and the whole list is then redrawn to update every tip icon.
                if (!fileManager.contains(fileItem)) {
                    fileManager.addFile(activity, fileItem, false);
                } else {
                    fileManager.removeByUri(activity, Uri.fromFile(new File(fileItem.getPath())));
                }
                ((CleanOtherActivity) activity).refresh();
                notifyDataSetChanged();
            }
        });
        // holder.itemView here is the RelativeLayout field of ItemViewHolder, so the click is set
        // on R.id.item_view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is looked up again on click. Videos go to the player with the path as
                // the url extra, images to a preview dialog, and anything else to
                // ContactLookup.openFile.
                String type = ContactLookup.getInstance().getFileType(fileItem.getPath());
                switch (type) {
                    case "video":
                        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("url", fileItem.getPath()));
                        break;
                    case "image":
                        DialogHelper.getInstance();
                        DialogHelper.showImageDialog(activity, Uri.fromFile(new File(fileItem.getPath())));
                        break;
                    default:
                        ContactLookup.getInstance().openFile(activity, fileItem.getPath());
                        break;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ForegroundImageView thumbnail;
        /**
         * Has the same name as RecyclerView.ViewHolder.itemView and hides it, so code typed as
         * ItemViewHolder sees this layout and not the root view passed to super.
         */
        public RelativeLayout itemView;
        public TextView timeText,fileNameText,fileSizeText;
        public ImageView tipIcon;

        public ItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(com.bun.miitmdid.R.id.image);
            tipIcon = view.findViewById(R.id.tip);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            timeText=view.findViewById(com.bun.miitmdid.R.id.time);
            fileNameText=view.findViewById(R.id.filename);
            fileSizeText=view.findViewById(R.id.filesize);
            itemView=view.findViewById(R.id.item_view);
        }
    }
    /**
     * Matches the end of the decoded uri string with case-sensitive endsWith, checked in this
     * order. A name such as REPORT.PDF, or one with no listed extension, falls through to the aar
     * icon.
     */
    private int getFileIcon(String url){
        int id;
        if (url.endsWith(".ppt") || url.endsWith(".pptx")) {
            id = R.mipmap.ppt;
        } else if (url.endsWith(".rar") || url.endsWith(".zip")) {
            id = R.mipmap.rar;
        } else if (url.endsWith(".xml")) {
            id = R.mipmap.xml;
        } else if (url.endsWith(".apk") || url.endsWith(".apk.1")) {
            id = R.mipmap.apk;
        } else if (url.endsWith(".txt")) {
            id = R.mipmap.txt;
        } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
            id = R.mipmap.doc;
        } else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
            id = R.mipmap.xls;
        } else if (url.endsWith(".pdf")) {
            id = R.mipmap.pdf;
        } else if (url.endsWith(".mp3")) {
            id = R.mipmap.mp3;
        } else if (url.endsWith(".ttf")) {
            id = R.mipmap.ttf;
        } else {
            id = R.mipmap.aar;
        }
        return id;
    }

}
