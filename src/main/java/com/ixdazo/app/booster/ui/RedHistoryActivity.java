/*
 * Lists the red-packet notifications stored by NotificationDao in a RecyclerView and lets the user
 * clear them. The list is re-read from the DAO on every onResume. An empty result shows a tip and
 * hides the clear button. A non-empty one shows the list and the button. Clearing asks for
 * confirmation through DialogHelper, wipes the stored records and switches the screen to the empty
 * state without reloading. HistoryAdapter holds the JSONObject records and binds each one's
 * "title" and formatted "postTime" into a row.
 */
package com.ixdazo.app.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdazo.app.booster.data.NotificationDao;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.DateFormatter;
import com.nxtools.app.cn3.booster.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RedHistoryActivity extends BaseActivity {
    private static final String TAG = PicCleanActivity.class.getSimpleName();
    private RecyclerView historyList;
    private HistoryAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_history);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.colorFFFF3C2A)));
        }
        initViews();
    }

    /**
     * Loading here rather than in onCreate means the list is read again each time the activity
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * Back and clear buttons both route to onClick, which dispatches on the view id; the adapter
     * is created here but attached to the list in loadHistory.
     */
    private void initViews(){
        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.clean_grab_red).setOnClickListener(this);
        historyList = findViewById(R.id.history_red_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter();
    }

    private void loadHistory() {
        List<JSONObject> items = NotificationDao.getInstance(this).getRedPacketNotifications();
        // A null and an empty result are handled alike: an empty LinkedList is installed, so
        // getItemCount returns 0 and bindItem never runs.
        if(items == null || items.size() == 0){
            adapter.setItems(new LinkedList<JSONObject>());
            findViewById(R.id.history_red_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.clean_grab_red).setVisibility(View.GONE);
        }else {
            adapter.setItems(items);
            // The list is made visible again here because the clear confirmation hides it.
            historyList.setVisibility(View.VISIBLE);
            findViewById(R.id.history_red_tip).setVisibility(View.GONE);
            findViewById(R.id.clean_grab_red).setVisibility(View.VISIBLE);
        }
        historyList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_left_button:
                finish();
                break;
            case R.id.clean_grab_red:
                // Cancelling the dialog does nothing, so records and views stay as they were.
                DialogHelper.getInstance().showClearRedPacketDialog(this, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The adapter still holds the old items after this, but the list stays
                        // hidden until the next loadHistory fills it from the now-empty store.
                        NotificationDao.getInstance(RedHistoryActivity.this).clearRedPacketNotifications();
                        historyList.setVisibility(View.GONE);
                        findViewById(R.id.history_red_tip).setVisibility(View.VISIBLE);
                        findViewById(R.id.clean_grab_red).setVisibility(View.GONE);
                        DialogHelper.getInstance().showRecordClearedDialog(RedHistoryActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;

        public HistoryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.name);
            timeView = v.findViewById(R.id.time);
        }
    }

    /**
     * setItems keeps the given list by reference and redraws every row with notifyDataSetChanged.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        private List<JSONObject> items = new LinkedList<>();

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public void setItems(List<JSONObject> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false leaves attaching the row view to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_red, parent, false);
            return new HistoryViewHolder(view);
        }

        public void bindItem(HistoryViewHolder holder, int position) {
            // optString yields an empty string when "title" is missing, and optLong yields 0 for a
            // missing "postTime", which is then passed to formatTime.
            holder.titleView.setText(items.get(position).optString("title"));
            holder.timeView.setText(DateFormatter.getInstance(RedHistoryActivity.this).formatTime(items.get(position).optLong("postTime")));
        }
    }
}
