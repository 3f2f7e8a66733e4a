/*
 * Scans shared storage and shows the growing total while it runs. Depending on the scan type, it
 * looks for cache pictures and documents, large files, or videos. It then lists the results by
 * category or by file and deletes what the user selects. The intent's scan type picks the walk:
 * types 0 and 1 fill the static path-keyed tables, and types 2 and 3 fill cacheManager. Walk
 * threads and a single-thread executor add bytes through addScannedBytes and call finishScanning.
 * Its UI-thread animator updates the counter, and on the completing call it builds items for
 * TrashListAdapter. Selections go to taskManager by category or to cacheManager by path, and
 * showCleanFinish deletes them after the clean animation ends.
 */
package com.ixdazo.app.booster.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nx.sdk.coinad.ad.NXCarouselAD;
import com.nx.sdk.coinad.listener.NXADListener;
import com.ixdazo.app.booster.bean.AppInfo;
import com.ixdazo.app.booster.model.FileItem;
import com.ixdazo.app.booster.config.WXCleanerConfig;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.settings.AppConfig;
import com.ixdazo.app.booster.settings.FileCacheManager;
import com.ixdazo.app.booster.settings.FileTaskManager;
import com.ixdazo.app.booster.settings.FuncLimitChecker;
import com.ixdazo.app.booster.settings.ProgressListener;
import com.ixdazo.app.booster.settings.ReportHelper;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.BitmapUtils;
import com.ixdazo.app.booster.util.ContactLookup;
import com.ixdazo.app.booster.util.DateFormatter;
import com.ixdazo.app.booster.util.DialogHelper;
import com.ixdazo.app.booster.util.Logger;
import com.ixdazo.app.booster.util.SizeFormatter;
import com.ixdazo.app.booster.view.CircleView;
import com.nxtools.app.cn3.booster.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Implements ProgressListener so TrashListAdapter can report the current selection count back
 * through onProgress, which keeps the clean button's state and label in step.
 */
public class WXActivity extends BaseActivity implements ProgressListener {
    private static final String TAG = "WXActivity";
    private RelativeLayout lottieLayout;
    private LottieAnimationView scanAnimation;
    private LottieAnimationView boostAnimation;
    private Button boostButton;
    private RelativeLayout boostAnimationLayout;
    private CircleView circleView;
    private RelativeLayout resultPage;
    private ListView listView;
    private TrashListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Rows for TrashListAdapter, built once when the completing count animation ends. Row 0 is the
     * "ad" entry. It is followed by category rows for types 0 and 1, or by one row per pending
     * file for types 2 and 3.
     */
    private List<AppInfo> items = new ArrayList<>();
    private ValueAnimator bgAnimator;
    private String sizeValue;
    private String sizeUnit;
    private NXCarouselAD carouselAd;
    /**
     * Result tables keyed by full file path, so recording the same path twice keeps one entry.
     * onCreate replaces four of these with fresh tables, and finish clears all of them together
     * with scanQueue and categoryFiles.
     */
    public static Hashtable<String, FileItem> emojiFiles = new Hashtable<>();
    public static Hashtable<String, FileItem> otherFiles = new Hashtable<>();
    /**
     * Every file found under the friend-cache directories, appended by collectFiles from both root
     * walks at once, hence the synchronized wrapper. startMoreSearch reads it by index, so in this
     * class entries are only appended until finish clears the list.
     */
    public static List<FileItem> scanQueue = Collections.synchronizedList(new ArrayList<FileItem>());
    public static Hashtable<String, FileItem> friendFiles = new Hashtable<>();
    public static Hashtable<String, FileItem> documentFiles = new Hashtable<>();
    /**
     * Group key to a path-keyed table. scanMediaFiltered creates a group's inner table on its
     * first hit. Type 1 then copies the "emoji", "other" and "friend" groups into the matching
     * static tables.
     */
    public static Hashtable<String, Hashtable<String, FileItem>> categoryFiles = new Hashtable<>();
    /**
     * Counts checkScanDone reports. Each scanMediaRoot call sends two and each startMoreSearch
     * batch sends three, so with both roots walked and moreSearchRounds batches queued, completion
     * expects moreSearchRounds * 3 + 4 reports.
     */
    private int searchRounds = 0;
    /**
     * Batch size for scanQueue. collectFiles starts a new batch whenever the queue passes
     * (moreSearchRounds + 1) * 1800 entries: the first batch starts when the queue reaches 1801
     * entries and the second when it reaches 3601.
     */
    private final int groupSize = 1800;
    /**
     * Index of the first scanQueue entry not yet handed to a batch. startMoreSearch moves it to
     * the queue size at the moment it runs, so consecutive batches never overlap.
     */
    private int scanQueueOffset = 0;
    private int moreSearchRounds = 0;
    private View headerView;
    private int appBarHeight;
    private ValueAnimator countAnimator;
    private int scanType;

    /**
     * Set on every exit path before the executor is shut down. Each walk loop and batch task
     * checks it per entry and returns.
     */
    private boolean cancelled = false;
    /**
     * Number of friend-cache collecting walks still running. scanMediaRoot raises it before
     * starting one, and scanDirs lowers it under the activity lock when that walk ends.
     */
    private final AtomicInteger searchRunning = new AtomicInteger();
    /**
     * Set by the first completing finishScanning call, so the result list is built only once,
     * however many threads report the end.
     */
    private boolean finished = false;

    /**
     * Byte cap for the scan: walks stop adding once scannedBytes reaches it, and message 20 shows
     * scannedBytes as a percentage of it. 3 * 1024 * 1024 is computed as an int, and the trailing
     * 1024L widens the product to long, giving 3,221,225,472.
     */
    private static long maxScanBytes = 3 * 1024 * 1024 * 1024L; // 3GB
    /**
     * Sum of the sizes of all recorded files across every walk thread, added to only through
     * addScannedBytes. finishScanning formats this running total for the counter.
     */
    private long scannedBytes = 0;
    /**
     * One worker thread, so the three tasks of each startMoreSearch batch, and all batches, run
     * one after another in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Directories exactly three levels below each collectAppDirs root. Their count is the
     * denominator of message 18's progress, and scanMedia and scanMediaFiltered count each one
     * they enter.
     */
    private HashSet<File> scanDirs = new HashSet<>();
    /**
     * Time of the last count animation that got an update listener. finishScanning lets at most
     * one call per 100 ms write the counter text.
     */
    public long lastAnimUpdate = 0;

    /**
     * Skips hidden entries, which on Android are names starting with a dot. listFiles in every
     * walk therefore never returns hidden files or descends into hidden directories.
     */
    private static FileFilter visibleFileFilter = new FileFilter() {
        public boolean accept(File file) {
            // 获取文件是否隐藏
            return !file.isHidden();
        }
    };
    /**
     * scannedDirCount counts scanDirs entries reached. displayedProgress is the last percentage
     * drawn, which messages 18 and 20 never lower. displayedSize is the number part the previous
     * count animation ended on, and the next one starts from it.
     */
    private int scannedDirCount = 0;
    private int displayedProgress = 0;
    private float displayedSize = 0f;
    private String currentDir;
    /**
     * Created while the activity is constructed on the main thread, so it takes the main looper
     * and each case may touch views directly. 17 completes the scan. 18 and 20 redraw progress
     * from directory visits or bytes. 19 and 21 are self-repeating ticks that raise the shown
     * percentage by one, so the bar moves even when the real figure stalls.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    finishScanning(true, "");
                    break;
                case 18:
                    // Directory progress: 12 of 48 collected directories visited gives 12 * 100 /
                    // 48 = 25. When the real figure is not higher than what is shown, the shown
                    // value is kept but capped at 95, so tick increments alone never carry the bar
                    // to 100; only a real figure or the completing call does.
                    int progress = scannedDirCount * 100 / scanDirs.size();
                    if (displayedProgress >= progress) {
                        if (displayedProgress > 95) {
                            displayedProgress = 95;
                        }
                        progress = displayedProgress;
                    } else {
                        displayedProgress = progress;
                    }
                    if (progress <= 100) {
                        ProgressBar scanBar = findViewById(R.id.scanning_progress_bar);
                        scanBar.setProgress(progress);
                        TextView progressText = findViewById(R.id.scanning_progress);
                        progressText.setText(progress + " %");
                    }
                    break;
                case 19:
                    // 模拟扫描进度
                    displayedProgress++;
                    // Re-posts itself every 10 s until finishScanning(true) or onDestroy removes
                    // all queued messages. Each tick then redraws through 18.
                    uiHandler.sendEmptyMessageDelayed(19, 10000);
                    sendEmptyMessage(18);
                    break;
                case 20:
                    // Byte progress: 1,073,741,824 scanned of a 3,221,225,472 cap gives
                    // 107,374,182,400 / 3,221,225,472 = 33. The multiplication is done in long
                    // because scannedBytes is long.
                    int progress2 = (int) (scannedBytes * 100 / maxScanBytes);
                    if (displayedProgress >= progress2) {
                        if (displayedProgress > 95) {
                            displayedProgress = 95;
                        }
                        progress2 = displayedProgress;
                    } else {
                        displayedProgress = progress2;
                    }
                    // scannedBytes can pass the cap by the size of the last file recorded, giving
                    // a figure such as 104. That figure is stored in displayedProgress, but the
                    // bar and text keep their previous values.
                    if (progress2 <= 100) {
                        ProgressBar scanBar = findViewById(R.id.scanning_progress_bar);
                        scanBar.setProgress(progress2);
                        TextView progressText = findViewById(R.id.scanning_progress);
                        progressText.setText(progress2 + " %");
                    }
                    break;
                case 21:
                    // 模拟扫描进度
                    displayedProgress++;
                    // Same tick as 19 but every 2.5 s. It is used by type 0, whose progress is
                    // measured in bytes through 20 rather than in directories.
                    uiHandler.sendEmptyMessageDelayed(21, 2500);
                    sendEmptyMessage(20);
                    break;
            }
        }
    };
    /**
     * Process-wide singletons. cacheManager holds per-file results and selections for types 2 and
     * 3, and taskManager holds per-category selections for types 0 and 1. finish empties both when
     * the screen closes.
     */
    private FileCacheManager cacheManager = FileCacheManager.getInstance();
    private FileTaskManager taskManager = FileTaskManager.getInstance();
    /**
     * lastProgressTime throttles message 20 and lastMessageTime throttles scan-name messages, each
     * to roughly one per 100 ms.
     */
    private long lastRefreshTime = 0, lastProgressTime = 0, lastMessageTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        // Fresh tables for each launch, so a new scan does not begin with entries from an earlier
        // one. scanQueue and categoryFiles are emptied only by finish.
        emojiFiles = new Hashtable<>();
        otherFiles = new Hashtable<>();
        friendFiles = new Hashtable<>();
        documentFiles = new Hashtable<>();
        // Raises the byte cap by a random 0 to 500 MB in 100 MB steps. For example, nextInt
        // returning 2 adds 2 * 100 * 1024 * 1024 = 209,715,200 bytes.
        maxScanBytes = maxScanBytes + new Random().nextInt(6) * 100 * 1024 * 1024L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF4189FB)));
        }
        boostButton = findViewById(R.id.btn_boost);
        ImageView imgBack = findViewById(R.id.main_title_left_button);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While scanAnimation.isAnimating() is true, leaving needs confirmation through
                // showCancelDialog. Otherwise the scan is stopped and the activity closes at once.
                if (scanAnimation != null && scanAnimation.isAnimating()) {
                    if (scanType == 2) {
                        showCancelDialog(WXActivity.this, getResources().getString(R.string.cancel_scanning), "扫描大文件中，是否仍要停止？");
                    } else if (scanType == 3) {
                        showCancelDialog(WXActivity.this, getResources().getString(R.string.cancel_scanning), "扫描视频垃圾，是否仍要停止？");
                    } else {
                        showCancelDialog(WXActivity.this, getResources().getString(R.string.cancel_scanning), getResources().getString(R.string.scanning_trash_files));
                    }

                } else {
                    cancelled = true;
                    executor.shutdownNow();
                    finish();
                }
            }
        });
        // Scan type from the launching intent, 0 when absent. Only 0 to 3 set a title, and every
        // later branch tests it as 0, 1, or >= 2.
        scanType = getIntent().getIntExtra("type", 0);
        switch (scanType) {
            case 0:
                TextView titleText = findViewById(R.id.expandable_action_bar).findViewById(R.id.main_title_text);
                titleText.setText(getResources().getText(R.string.wx_clean));
                break;
            case 1:
                TextView titleText1 = findViewById(R.id.expandable_action_bar).findViewById(R.id.main_title_text);
                titleText1.setText(getResources().getText(R.string.qq_clean));
                break;
            case 2:
                TextView titleText2 = findViewById(R.id.expandable_action_bar).findViewById(R.id.main_title_text);
                titleText2.setText(getResources().getText(R.string.big_clean));
                break;
            case 3:
                TextView titleText3 = findViewById(R.id.expandable_action_bar).findViewById(R.id.main_title_text);
                titleText3.setText(getResources().getText(R.string.video_clean));
                break;
        }
        // Types 0 and 1 skip scanning if their last clean was under 5 minutes (300,000 ms) ago.
        // Cleaned 3 minutes earlier gives 180,000 < 300,000 and goes straight to the finish
        // screen; types 2 and 3 always scan.
        if ((System.currentTimeMillis() - AppConfig.requireInstance().getWxCleanedTime() < 5 * 60 * 1000) && scanType == 0) {
            showCleanFinish("已清理", false);
        } else if ((System.currentTimeMillis() - AppConfig.requireInstance().getQqCleanedTime() < 5 * 60 * 1000) && scanType == 1) {
            showCleanFinish("已清理", false);
        } else {
            // The scan runs off the main thread. finishScanning(false, "") then shows the current
            // total straight away, and the views below are set up while the walk is already
            // running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startScan(scanType);
                }
            }).start();
            finishScanning(false, "");
            listView = findViewById(R.id.lv_tasklist);
            boostButton.setText("一键清理");
            int color1 = getResources().getColor(R.color.color_FFF16F04);
            int color2 = getResources().getColor(R.color.color_FF4189FB);
            // Background fade over 3.5 s between the two colours, also tinting the status bar on
            // API 21 and up. Its end is what calls showCleanFinish, so the selected files are
            // deleted only after the fade completes.
            bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color1, color2);
            bgAnimator.setDuration(3500);
            bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (int) animator.getAnimatedValue();
                    boostAnimationLayout.setBackgroundColor(color);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(color));
                    }
                }
            });
            bgAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showCleanFinish("", false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            boostAnimationLayout = findViewById(R.id.boost_animation_layout);
            boostAnimation = findViewById(R.id.boost_animation);

            // Counts what is selected for the confirm dialog: files in cacheManager for types 2
            // and 3, entries in taskManager otherwise. Confirming starts the clean animation
            // through showCleanResult; cancelling changes nothing.
            boostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int size;
                    if (scanType >= 2) {
                        size = cacheManager.size();
                    } else {
                        size = taskManager.size();
                    }
                    DialogHelper.getInstance().showDeleteDialog(WXActivity.this, size, new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showCleanResult();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
            });
            // initViews runs only on this scanning path. On the recent-clean path scanAnimation
            // stays null, and the back and title buttons then finish directly without a dialog.
            initViews();
        }
    }

    /**
     * Starts the clean animation and records the clean. The selected total is formatted, split
     * into number and unit, and stored as the cleaned size, and the current time is stored under
     * the scan type's key. Deletion itself follows later, from bgAnimator's end.
     */
    private void showCleanResult() {
        if (carouselAd != null) {
            carouselAd.destory();
        }
        boostAnimation.playAnimation();
        bgAnimator.start();
        long total = 0;
        if (scanType >= 2) {
            total = cacheManager.totalSize();
        } else {
            total = taskManager.totalSize();
        }
        String sizeString = SizeFormatter.format(total);
        // Splits the formatted size by its suffix: "12.5MB" becomes value "12.5" and unit "MB".
        // Text ending in none of GB, MB or KB is taken as bytes and loses only its last character.
        if (sizeString.endsWith("GB")) {
            sizeUnit = "GB";
            sizeValue = sizeString.substring(0, sizeString.length() - 2);
        } else if (sizeString.endsWith("MB")) {
            sizeUnit = "MB";
            sizeValue = sizeString.substring(0, sizeString.length() - 2);
        } else if (sizeString.endsWith("KB")) {
            sizeUnit = "KB";
            sizeValue = sizeString.substring(0, sizeString.length() - 2);
        } else {
            sizeUnit = "B";
            sizeValue = sizeString.substring(0, sizeString.length() - 1);
        }
        // Stored under the same cleaned-size key whatever the scan type, while the time below goes
        // to a key per type.
        AppConfig.requireInstance().setWxCleanedTrashSize(sizeValue + sizeUnit);
        switch (scanType) {
            case 0:
                AppConfig.requireInstance().setWxCleanedTime(System.currentTimeMillis());
                break;
            case 1:
                AppConfig.requireInstance().setQqCleanedTime(System.currentTimeMillis());
                break;
            case 2:
                AppConfig.requireInstance().setBigCleanedTime(System.currentTimeMillis());
                break;
            case 3:
                AppConfig.requireInstance().setVideoCleanedTime(System.currentTimeMillis());
                break;
        }
    }

    // 指示完成
    private void finishScanning(final boolean complete, final String message) {
        // 扫描完成只处理一次，并清除待发送的消息
        if (complete && finished) return;
        // Only the completing call clears uiHandler's queue, which stops the 19 or 21 tick loop
        // and any pending 17. finished then makes later completing calls return at once. Calls
        // with complete false always pass through.
        if (complete) {
            uiHandler.removeCallbacksAndMessages(null);
            finished = true;
        }
        // Everything below touches views, so it runs through TaskExecutor.runOnUi. Walk threads
        // call this method directly after each recorded file.
        TaskExecutor.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    // 完成后更新进度条
                    ProgressBar scanBar = findViewById(R.id.scanning_progress_bar);
                    scanBar.setProgress(100);
                    TextView progressText = findViewById(R.id.scanning_progress);
                    progressText.setText(100 + " %");
                }
                // Formats the whole scannedBytes total rather than this call's file, so each call
                // shows the running sum across all threads.
                String sizeString = SizeFormatter.format(scannedBytes);
                if (sizeString.endsWith("GB")) {
                    sizeUnit = "GB";
                    sizeValue = sizeString.substring(0, sizeString.length() - 2);
                } else if (sizeString.endsWith("MB")) {
                    sizeUnit = "MB";
                    sizeValue = sizeString.substring(0, sizeString.length() - 2);
                } else if (sizeString.endsWith("KB")) {
                    sizeUnit = "KB";
                    sizeValue = sizeString.substring(0, sizeString.length() - 2);
                } else {
                    sizeUnit = "B";
                    sizeValue = sizeString.substring(0, sizeString.length() - 1);
                }
                float szValue = Float.parseFloat(sizeValue);
                countAnimator = new ValueAnimator();
                countAnimator = ValueAnimator.ofFloat(WXActivity.this.displayedSize, szValue);
                // Only the number part is kept, so the next call's animation starts from the value
                // this one ends on.
                WXActivity.this.displayedSize = szValue;
                long currentTime = System.currentTimeMillis();
                // Only a call at least 100 ms after the last accepted one gets an update listener,
                // so bursts of per-file calls produce about ten text updates a second at most.
                // Each update writes the final text and the message, not the animated value.
                if (currentTime - lastAnimUpdate > 100) {
                    lastAnimUpdate = currentTime;
                    countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            TextView textView = findViewById(R.id.scanning_trash);
                            textView.setText(sizeValue);
                            TextView unitView = findViewById(R.id.trash_unit);
                            unitView.setText(sizeUnit);
                            TextView scanData = findViewById(R.id.scanning_data);
                            scanData.setText(message);
                        }
                    });
                }
                // Every call adds an end listener, but only a completing call's listener does
                // anything, since the body tests complete.
                countAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (complete) {
                            if (countAnimator != null && countAnimator.isRunning()) {
                                countAnimator.pause();
                                countAnimator.cancel();
                            }
                            // Stopping scanAnimation here also changes back handling: the back and
                            // title buttons test isAnimating(), so from now on they finish the
                            // activity instead of asking.
                            lottieLayout.setVisibility(View.GONE);
                            scanAnimation.pauseAnimation();
                            scanAnimation.cancelAnimation();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FFF16F04)));
                            }
                            resultPage.setVisibility(View.VISIBLE);
                            TextView usedText = findViewById(R.id.mr_used_percent);
                            usedText.setText(sizeValue + sizeUnit);
                            // A zero total skips the list and goes to the finish screen with
                            // "optimized" as the message.
                            if (Float.parseFloat(sizeValue) == 0) {
                                showCleanFinish("optimized", false);
                            } else {
                                // Row 0 is always the ad entry. Category rows follow only when
                                // their table sums to more than zero. The friend row gets a label
                                // per type and appears only for types 0 and 1, and the document
                                // row only for type 0.
                                items.add(new AppInfo("AD", "ad", "", 0, 0));
                                long emojiSize = getTotalSize(emojiFiles);
                                if (emojiSize != 0)
                                    items.add(new AppInfo("表情缓存", "emoji", "", emojiSize, 0));
                                long otherSize = getTotalSize(otherFiles);
                                if (otherSize != 0)
                                    items.add(new AppInfo("其他缓存", "other", "", otherSize, 0));
                                long friendSize = getTotalSize(friendFiles);
                                if (friendSize != 0) {
                                    if (scanType == 0) {
                                        items.add(new AppInfo("朋友圈缓存", "friend", "", friendSize, 0));
                                    } else if (scanType == 1) {
                                        items.add(new AppInfo("空间缓存", "friend", "", friendSize, 0));
                                    }
                                }
                                if (documentFiles.size() > 0 && scanType == 0)
                                    items.add(new AppInfo("其他文件", "b1", "", getTotalSize(documentFiles), 0));
                                // For types 2 and 3, each pending file becomes its own row, in the
                                // order ContactLookup.sortEntries returns, carrying name, type,
                                // path, size and time.
                                if (cacheManager.pendingSize() > 0 && scanType >= 2) {
                                    Hashtable<String, FileItem> files = cacheManager.getPendingFiles();
                                    Map.Entry<String, FileItem>[] entries = ContactLookup.sortEntries(files);
                                    if (entries.length > 0) {
                                        for (Map.Entry<String, FileItem> entry : entries) {
                                            FileItem fileItem = entry.getValue();
                                            AppInfo info = new AppInfo(fileItem.getName(), fileItem.getType(), fileItem.getPath(), fileItem.getSize(), fileItem.getTime());
                                            items.add(info);
                                        }
                                    }
                                }

                                // The adapter is created only here. boostButton stays disabled
                                // until something is selected, because onProgress and onResume
                                // enable it from the managers' counts.
                                adapter = new TrashListAdapter();
                                adapter.setListener(WXActivity.this);
                                listView.setAdapter(adapter);
                                boostButton.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                countAnimator.setDuration(800);
                countAnimator.start();
            }
        });

    }

    /**
     * Sums getSize over the table's values, and an empty table gives 0. Walk threads may still be
     * writing to the table; any exception during iteration is printed and the sum so far is
     * returned.
     */
    public static long getTotalSize(Hashtable<String, FileItem> files) {
        long count = 0;
        try {
            for (FileItem fileItem : files.values()) {
                count = count + fileItem.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Caches the views used after the scan, sets the counter font from assets, and starts three
     * looping effects: the Lottie scan loop, the back-and-forth rotation and the circle pulse. A
     * playing scanAnimation is what back handling treats as a scan in progress.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        lottieLayout = findViewById(R.id.lottie_layout);
        resultPage = findViewById(R.id.result_page);
        scanAnimation = findViewById(R.id.scan_animation);
        TextView trashText = findViewById(R.id.scanning_trash);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Aldrich-Regular.ttf");
        trashText.setTypeface(typeFace);
        TextView trashUnit = findViewById(R.id.trash_unit);
        trashUnit.setTypeface(typeFace);
        scanAnimation.playAnimation();
        scanAnimation.loop(true);
        ImageView scanningImage = findViewById(R.id.scanning_trash_image);

        startRotation(scanningImage);
        circleView = findViewById(R.id.circle_view);
        startCircleAnimation(circleView);
        headerView = inflater.inflate(R.layout.header_layout, null, false);
        appBarHeight = getResources().getDimensionPixelOffset(R.dimen.app_bar_height);
    }

    /**
     * One half of a rotation ping-pong. When this rotation ends, the opposite one is scheduled 400
     * ms later, and the chain stops once the activity is finishing. setFillAfter keeps the view at
     * its end pose during the pause.
     */
    private void startRotation(final ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotata_right_60);
        view.setAnimation(animation);
        animation.start();
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TaskExecutor.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WXActivity.this != null && !WXActivity.this.isFinishing()) {
                            startReverseRotation(view);
                        }
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Receives the selection count from the adapter: selected files for types 2 and 3, selected
     * categories otherwise. Zero disables the button with the plain label. Otherwise the button is
     * enabled, and the label adds the formatted total in parentheses unless that total is 0 bytes.
     */
    @Override
    public void onProgress(int count) {
        if (count == 0) {
            boostButton.setEnabled(false);
            boostButton.setText("一键清理");
        } else {
            boostButton.setEnabled(true);
            long size = 0;
            if (scanType >= 2) {
                size = cacheManager.totalSize();
            } else {
                size = taskManager.totalSize();
            }
            if (size == 0) {
                boostButton.setText("一键清理");
            } else {
                boostButton.setText("一键清理 (" + SizeFormatter.format(size, true) + ")");
            }
        }
    }

    /**
     * Mirror of startRotation: turns the other way and, 400 ms after ending, starts startRotation
     * again while the activity is not finishing.
     */
    private void startReverseRotation(final ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_left_60);
        view.setAnimation(animation);
        animation.start();
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TaskExecutor.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WXActivity.this != null && !WXActivity.this.isFinishing()) {
                            startRotation(view);
                        }
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Two infinite 1 s animators on the same view run together: the radius grows from 137 to 160
     * while lineAlpha fades from 1 to 0, then both restart, so a ring expands and fades.
     * ObjectAnimator drives them through the view's setRadius and setLineAlpha setters.
     */
    private void startCircleAnimation(CircleView circleView) {
        ObjectAnimator anim = ObjectAnimator.ofInt(circleView, "radius", 137, 160);
        anim.setDuration(1000);
        anim.start();
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(circleView, "lineAlpha", 1f, 0f);
        anim2.setDuration(1000);
        anim2.start();
        anim2.setRepeatMode(ObjectAnimator.RESTART);
        anim2.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * cpuAd gets the back press first, and nothing else happens if it consumes it. Otherwise a
     * running count animation is stopped. While the scan loop plays, the press only opens the
     * confirm dialog; otherwise the walks are told to stop and the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (cpuAd != null) {
            if (cpuAd.onBackPressed()) {
                return;
            }
        }
        if (countAnimator != null && countAnimator.isRunning()) {
            countAnimator.pause();
            countAnimator.cancel();
        }
        if (scanAnimation != null && scanAnimation.isAnimating()) {
            if (scanType == 2) {
                showCancelDialog(this, getResources().getString(R.string.cancel_scanning), "扫描大文件中，是否仍要停止？");
            } else if (scanType == 3) {
                showCancelDialog(this, getResources().getString(R.string.cancel_scanning), "扫描视频垃圾，是否仍要停止？");
            } else {
                showCancelDialog(this, getResources().getString(R.string.cancel_scanning), getResources().getString(R.string.scanning_trash_files));
            }
        } else {
            cancelled = true;
            executor.shutdownNow();
            finish();
        }
    }

    /**
     * Confirm dialog for leaving mid-scan. Cancel only dismisses it and the scan goes on. OK sets
     * cancelled, shuts the executor down so queued batches never start, and finishes. Walk threads
     * already running stop at their next cancelled check.
     */
    public void showCancelDialog(Context context, String title, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View confirmView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog_layout, null, false);

        TextView titleTV = confirmView.findViewById(R.id.titleTV);
        TextView messageTV = confirmView.findViewById(R.id.messageTV);
        titleTV.setText(title);
        messageTV.setText(message);
        TextView cancelBtn = confirmView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn = confirmView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelled = true;
                executor.shutdownNow();
                finish();
            }
        });
        dialog.setView(confirmView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Shows the finish layout, deletes the selected files on a new thread through the manager for
     * the scan type, and hands the layout to showCollectCoin. It is reached from onCreate's
     * recent-clean check, from a zero result, and from the end of bgAnimator.
     */
    private void showCleanFinish(String message, boolean needReport) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaqueColor(getResources().getColor(R.color.color_FF4189FB)));
        }
        View finishLayout = findViewById(R.id.mem_boost_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (scanType >= 2) {
                    cacheManager.deleteAll();
                } else {
                    taskManager.deleteAll();
                }

            }
        }).start();
        showCollectCoin(this, finishLayout, message, needReport, scanType);
    }

    /**
     * Runs again when the user returns from CleanPicActivity or CleanOtherActivity. Rows, the
     * button state and its label are rebuilt from the managers, so they show the selection as it
     * is now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        taskManager.collectTypes(taskManager.getFiles());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (scanType >= 2) {
            if (cacheManager.size() <= 0) {
                boostButton.setEnabled(false);
            } else {
                boostButton.setEnabled(true);
            }
        } else {
            if (taskManager.size() <= 0) {
                boostButton.setEnabled(false);
            } else {
                boostButton.setEnabled(true);
            }
        }
        long size;
        if (scanType >= 2) {
            size = cacheManager.totalSize();
        } else {
            size = taskManager.totalSize();
        }
        if (size == 0) {
            boostButton.setText("一键清理");
        } else {
            boostButton.setText("一键清理 (" + SizeFormatter.format(size, true) + ")");
        }

        if (carouselAd != null)
            carouselAd.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            if (cacheManager != null) {
                cacheManager.clearAll();
            }
            if (taskManager != null) {
                taskManager.clear(this);
            }
            if (otherFiles != null) {
                otherFiles.clear();
            }
            if (scanQueue != null) {
                scanQueue.clear();
            }
            if (documentFiles != null) {
                documentFiles.clear();
            }
            if (emojiFiles != null) {
                emojiFiles.clear();
            }
            if (friendFiles != null) {
                friendFiles.clear();
            }
            if (categoryFiles != null) {
                categoryFiles.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. Types 0 and 1 fill the static category tables. Types 2 and 3
     * walk the whole root into cacheManager: 3 selects files above WXCleanerConfig.LARGE_FILE_SIZE, and
     * 1 selects files that ContactLookup reports as "video". Only type 0 finishes through
     * checkScanDone; the others call finishScanning directly when the walk returns.
     */
    private void startScan(int scanType) {
        // Type 0 walks the two roots, and each root finishes through checkScanDone. The 21 tick is
        // posted first so the bar moves during the walk.
        if (scanType == 0) {
            uiHandler.sendEmptyMessageDelayed(21, 2500);
            scanMediaRoot(WXCleanerConfig.WX_DIR);
            scanMediaRoot(WXCleanerConfig.WX_DIR_ALT);
        } else if (scanType == 1) {
            // collectAppDirs first fills scanDirs, so message 18 has a denominator before the
            // filtered walks start counting visits.
            uiHandler.sendEmptyMessageDelayed(19, 10000);
            collectAppDirs(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_FRIEND_DIR);
            collectAppDirs(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_EMOJI_DIR);
            collectAppDirs(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_OTHER_DIR);
            // searchFlag 2 keeps files whose names contain one of WXCleanerConfig.QQ_FOLDERS and files
            // them under the given group key in categoryFiles.
            scanMediaFiltered(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_FRIEND_DIR, true, 2, WXCleanerConfig.QQ_FOLDERS, categoryFiles, "friend");
            scanMediaFiltered(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_EMOJI_DIR, true, 2, WXCleanerConfig.QQ_FOLDERS, categoryFiles, "emoji");
            scanMediaFiltered(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.QQ_OTHER_DIR, true, 2, WXCleanerConfig.QQ_FOLDERS, categoryFiles, "other");
            // Copies each group into the static table read by the adapter and the selection code.
            // A missing group leaves that table empty, and its row is then left out.
            if (categoryFiles.containsKey("emoji") && categoryFiles.get("emoji") != null) {
                emojiFiles.putAll(categoryFiles.get("emoji"));
            }
            if (categoryFiles.containsKey("other") && categoryFiles.get("other") != null) {
                otherFiles.putAll(categoryFiles.get("other"));
            }
            if (categoryFiles.containsKey("friend") && categoryFiles.get("friend") != null) {
                friendFiles.putAll(categoryFiles.get("friend"));
            }
            finishScanning(true, "");
        } else if (scanType == 2) {
            uiHandler.sendEmptyMessageDelayed(19, 10000);
            // The whole root is listed three levels deep for progress, then walked fully with
            // searchFlag 3, which keeps files above WXCleanerConfig.LARGE_FILE_SIZE.
            collectAppDirs(WXCleanerConfig.ROOT_PATH + "/");
            scanMedia(WXCleanerConfig.ROOT_PATH + "/", true, 3);
            finishScanning(true, "");
        } else if (scanType == 3) {
            uiHandler.sendEmptyMessageDelayed(19, 10000);
            // Same as type 2, but searchFlag 1 keeps only files that ContactLookup classifies as
            // "video".
            collectAppDirs(WXCleanerConfig.ROOT_PATH + "/");
            scanMedia(WXCleanerConfig.ROOT_PATH + "/", true, 1);
            finishScanning(true, "");
        }
    }

    /**
     * Finds the account directory names directly under base. It then starts three threads over
     * them: friend-cache collection, the emoji, other and friend picture walks, and the document
     * walk. The last two each report once to checkScanDone, so each call contributes two reports.
     */
    private void scanMediaRoot(final String rootFile) {
        if (WXCleanerConfig.ROOT_PATH == "") return;
        final String base = WXCleanerConfig.ROOT_PATH + rootFile;
        final List<String> wxMids = new ArrayList<>();
        File[] mediaDir = new File(base).listFiles();
        if (mediaDir != null) {
            for (File file : mediaDir) {
                if (cancelled) return;
                if (file.isDirectory()) {
                    String fileName = file.getName();
                    // Both conditions must hold. A 32-character name of letters and digits
                    // qualifies, while a name with a dash or one of 31 characters does not. The
                    // anchored pattern makes find match the whole name.
                    if (fileName.length() == 32 && Pattern.compile("^[A-Za-z0-9]+$").matcher(fileName).find()) {
                        wxMids.add(fileName);
                    }
                }
            }
        }
        // Counted before the walk starts, so no report can come in while it is not yet counted.
        searchRunning.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanDirs(base, wxMids);
            }
        }).start();
        final List<String> finalWxMids = wxMids;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Emoji folders of every account are walked before any other folder, then the
                // other folders, the shared cache folders and the friend folder. This thread's
                // report comes only after all of them.
                for (String md5 : finalWxMids) {
                    if (cancelled) return;
                    currentDir = base + md5 + WXCleanerConfig.EMOJI_DIR;
                    scanEmojiDir(currentDir);
                }
                for (String md5 : finalWxMids) {
                    if (cancelled) return;
                    currentDir = base + md5 + WXCleanerConfig.OTHER_DIR;
                    scanOtherDir(currentDir);
                }
                currentDir = base + WXCleanerConfig.OTHER_CACHE_DIR;
                scanOtherDir(currentDir);
                scanOtherDir(WXCleanerConfig.ROOT_PATH + WXCleanerConfig.OTHER_EXTRA_DIR);
                currentDir = base + WXCleanerConfig.FRIEND_DIR;
                scanFriendDir(currentDir);
                checkScanDone();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Documents go into a local table first and are merged into documentFiles in one
                // step once the walk is done. The same table is stored as the "other" group.
                Hashtable<String, FileItem> temp = new Hashtable<>();
                scanDocuments(base, temp);
                documentFiles.putAll(temp);
                categoryFiles.put("other", temp);
                checkScanDone();
            }
        }).start();
    }

    /**
     * Recursive picture walk. Names are joined onto path, so path must end with "/". Each file is
     * opened only to read available() as its size, and as an int that value cannot exceed
     * Integer.MAX_VALUE. jpg, png, gif and bmp files go to emojiFiles and the byte total; any
     * other file only reports its name.
     */
    private void scanEmojiDir(String path) {
        // The cap is checked on entry and after each file. Other threads add to scannedBytes too,
        // so this walk can stop because of bytes found elsewhere.
        if (scannedBytes > maxScanBytes) return;
        File dir = new File(path);
        File[] files = dir.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                // 如果是目录，递归
                if (file.isDirectory()) {
                    scanEmojiDir(path + name + "/");
                } else {

                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        // If opening fails, the size and time stay 0, and a picture is still
                        // recorded with size 0.
                        fis = new FileInputStream(file);
                        avaliableByte = fis.available();
                        dateline = file.lastModified();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path + name);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        emojiFiles.put(path + name, new FileItem(name, path + name, avaliableByte, dateline, "emoji"));
                        addScannedBytes(avaliableByte);
                        finishScanning(false, name);
                    } else {
                        sendScanMessage(uiHandler, 0, name);
                    }
                }
                if (scannedBytes >= maxScanBytes) return;
            }
        }
    }

    /**
     * Same per-file handling as scanEmojiDir but flat: subdirectories are skipped, and matching
     * pictures go to otherFiles under type "other".
     */
    private void scanOtherDir(String path) {
        if (scannedBytes > maxScanBytes) return;
        File dir = new File(path);
        File[] files = dir.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                if (!file.isDirectory()) {

                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        fis = new FileInputStream(file);
                        avaliableByte = fis.available();
                        dateline = file.lastModified();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path + name);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        // Pictures/WeiXin is scanned once per WeChat root: count each file once.
                        if (otherFiles.put(path + name, new FileItem(name, path + name, avaliableByte, dateline, "other")) == null)
                            addScannedBytes(avaliableByte);
                        finishScanning(false, name);
                    } else {
                        sendScanMessage(uiHandler, 0, name);
                    }
                }
                if (scannedBytes >= maxScanBytes) return;
            }
        }
    }

    /**
     * Flat walk like scanOtherDir that records pictures in friendFiles under type "friend" and
     * skips directories.
     */
    private void scanFriendDir(String path) {

        if (scannedBytes > maxScanBytes) return;
        File dir = new File(path);
        File[] files = dir.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                if (file.isDirectory()) {
                    continue;
                } else {

                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        fis = new FileInputStream(file);
                        avaliableByte = fis.available();
                        dateline = file.lastModified();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path + name);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        friendFiles.put(path + name, new FileItem(name, path + name, avaliableByte, dateline, "friend"));
                        addScannedBytes(avaliableByte);
                        finishScanning(false, name);
                    } else {
                        sendScanMessage(uiHandler, 0, name);
                    }


                }
                if (scannedBytes >= maxScanBytes) return;
            }
        }
    }

    /**
     * Collects friend-cache files for every 32-character directory under base. searchRunning counts
     * this walk, raised by scanMediaRoot, until its last round is queued, so checkScanDone cannot
     * finish early while either root's walk still collects.
     */
    private void scanDirs(String base, List<String> wxMids) {
        // collectFiles puts each entry in this local table and also appends it to the static
        // scanQueue, which is what the batches read.
        Hashtable<String, FileItem> scanQueueTmp = new Hashtable<>();
        for (String md5 : wxMids) {
            if (cancelled) return;
            String path = base + md5 + WXCleanerConfig.FRIEND_CACHE_DIR;
            collectFiles(path, scanQueueTmp);
        }
        // One last round picks up whatever is queued beyond the last full group. Without it the
        // tail of the queue would never be read. The walk stops counting together with it, so no
        // report comes in between.
        synchronized (this) {
            searchRunning.decrementAndGet();
            startMoreSearch();
        }
    }

    /**
     * Recursive walk that records paths only and opens no file, since sizes are read later when a
     * batch opens each queued file. With moreSearchRounds at 0, the entry that makes the queue
     * 1801 long starts a batch over entries 0 to 1800.
     */
    private void collectFiles(String path, Hashtable<String, FileItem> scanQueue) {
        if (scannedBytes > maxScanBytes) return;
        File dir = new File(path);
        File[] files = dir.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                // 如果是目录，递归
                if (!file.isDirectory()) {
                    scanQueue.put(path + name, new FileItem(name, path + name, 0, 0, "other"));
                    WXActivity.scanQueue.add(new FileItem(name, path + name, file));
                    // startMoreSearch raises moreSearchRounds, so the threshold moves to the next
                    // multiple of 1800. The next batch therefore starts when the queue reaches
                    // 3601 entries.
                    if (WXActivity.scanQueue.size() > (moreSearchRounds + 1) * groupSize) {
                        startMoreSearch();
                    }
                } else {
                    collectFiles(path + name + "/", scanQueue);
                }
            }
        }
    }

    /**
     * Recursive walk for document, archive, package and audio names. A match is opened for its
     * size and recorded with type "b1" in the given table. Suffix matching is case-sensitive, so
     * "report.PDF" is not taken.
     */
    private void scanDocuments(String path, Hashtable<String, FileItem> scanQueue) {
        if (scannedBytes > maxScanBytes) return;
        File dir = new File(path);
        File[] files = dir.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                // 如果是目录，递归
                if (!file.isDirectory()) {
                    if (name.endsWith(".ppt") || name.endsWith(".zip") || name.endsWith(".xml")
                            || name.endsWith(".apk") || name.endsWith(".txt") || name.endsWith(".mp3")
                            || name.endsWith(".aar") || name.endsWith(".ttf") || name.endsWith(".xls")
                            || name.endsWith(".doc") || name.endsWith(".apk.1")
                            || name.endsWith(".docx") || name.endsWith(".pptx") || name.endsWith(".xlsx")
                            || name.endsWith(".rar") || name.endsWith(".pdf")) {
                        FileInputStream fis = null;
                        long avaliableByte = 0;
                        long dateline = 0;
                        try {
                            fis = new FileInputStream(file);
                            avaliableByte = fis.available();
                            dateline = file.lastModified();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        scanQueue.put(path + name, new FileItem(name, path + name, avaliableByte, dateline, "b1"));
                        addScannedBytes(avaliableByte);
                    } else {
                        sendScanMessage(uiHandler, 0, name);
                    }
                } else {
                    scanDocuments(path + name + "/", scanQueue);
                }
            }
        }
    }


    /**
     * Adds to scanDirs every visible directory exactly three levels below path, such as
     * path/a/b/c, and nothing shallower or deeper. Progress for types 1 to 3 is the number of
     * these directories visited divided by their count.
     */
    public void collectAppDirs(String path) {
        File root = new File(path);
        File[] files = root.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                if (file.isDirectory()) {
                    File[] currDirs = file.listFiles(visibleFileFilter);
                    if (currDirs != null) {
                        for (File currDir : currDirs) {
                            if (cancelled) return;
                            if (currDir.isDirectory()) {
                                File[] listDirs = currDir.listFiles(visibleFileFilter);
                                if (listDirs != null) {
                                    for (File listDir : listDirs) {
                                        if (cancelled) return;
                                        if (listDir.isDirectory())
                                            scanDirs.add(listDir);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Full recursive walk used by types 2 and 3. searchFlag 1 keeps "video" files, 3 keeps files
     * above WXCleanerConfig.LARGE_FILE_SIZE bytes, and 0 only logs. Kept files become pending in
     * cacheManager and count toward scannedBytes. A failure on one file is printed and the walk
     * moves on to the next.
     */
    public void scanMedia(String path, Boolean subFlag, int searchFlag) {
        File root = new File(path);
        // File equality compares paths, so a directory is counted only when the path built here
        // equals the one listFiles gave collectAppDirs.
        if (scanDirs.contains(root)) {
            scannedDirCount++;
            uiHandler.sendEmptyMessage(18);
        }
        File[] files = root.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                if (!file.isDirectory()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        long fileSize = fis.available();
                        String npath = path + name;
                        long lastModified = file.lastModified();
                        switch (searchFlag) {
                            case 0:
                                Logger.log("TAG", "searchFile: ");
                                break;
                            case 1: //视频
                                // getFileType is called once to test the file and again to store
                                // the result as the item's type.
                                if (ContactLookup.getInstance().getFileType(npath).equals("video")) {
                                    Logger.log("TAG", "searchFile: " + npath);
                                    cacheManager.addPendingFile(new FileItem(name, npath, fileSize, lastModified, ContactLookup.getInstance().getFileType(npath)));
                                    addScannedBytes(fileSize);
                                    finishScanning(false, name);
                                } else {
                                    sendScanMessage(uiHandler, 0, name);
                                }
                                break;
                            case 3: //大文件
                                if (fileSize > WXCleanerConfig.LARGE_FILE_SIZE) {
                                    cacheManager.addPendingFile(new FileItem(name, npath, fileSize, lastModified, ContactLookup.getInstance().getFileType(npath)));
                                    addScannedBytes(fileSize);
                                    finishScanning(false, name);
                                } else {
                                    sendScanMessage(uiHandler, 0, name);
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else if (subFlag) {
                    scanMedia(path + name + "/", true, searchFlag);
                }
            }
        }
    }

    /**
     * Recursive walk used by type 1 that puts matches into resultTable under foldersGroup,
     * creating that group's table on its first hit. searchFlag 2 matches by name, 1 by the file's
     * first three bytes and 3 by size. Each match adds to scannedBytes and refreshes the counter.
     */
    public void scanMediaFiltered(String path, Boolean subFlag, int searchFlag, String[] folders, Hashtable<String, Hashtable<String, FileItem>> resultTable, String foldersGroup) {
        File root = new File(path);
        if (scanDirs.contains(root)) {
            scannedDirCount++;
            uiHandler.sendEmptyMessage(18);
        }
        File[] files = root.listFiles(visibleFileFilter);
        if (files != null) {
            for (File file : files) {
                if (cancelled) return;
                String name = file.getName();
                if (!file.isDirectory()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        long fileSize = fis.available();
                        String npath = path + name;
                        switch (searchFlag) {
                            case 0:
                                Logger.log("TAG", "searchFile: ");
                                break;
                            case 1:
                                // 按文件头判断文件类型
                                int READ_SIZE = 3;
                                byte[] fileByte = new byte[READ_SIZE];
                                // Case 1 compares the hex of the first three bytes against the two
                                // WXCleanerConfig.FILE_HEADERS strings. A file shorter than three bytes
                                // leaves the rest of the buffer as zero.
                                fis.read(fileByte, 0, fileByte.length);
                                String code = toHex(fileByte);
                                if (WXCleanerConfig.FILE_HEADERS[0].contains(code) || WXCleanerConfig.FILE_HEADERS[1].contains(code)) {
                                    Hashtable<String, FileItem> tempTable;
                                    if (!resultTable.containsKey(foldersGroup)) {
                                        tempTable = new Hashtable<>();
                                        tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                        addScannedBytes(fileSize);
                                        finishScanning(false, name);
                                        resultTable.put(foldersGroup, tempTable);
                                    } else {
                                        tempTable = resultTable.get(foldersGroup);
                                        tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                        addScannedBytes(fileSize);
                                        finishScanning(false, name);
                                        resultTable.put(foldersGroup, tempTable);
                                    }
                                } else {
                                    sendScanMessage(uiHandler, 0, name);
                                }
                                break;
                            case 2:
                                // Tests the name against each folder string in turn and stops at
                                // the first one it contains, so a file is recorded at most once
                                // however many strings match.
                                for (String folder : folders) {
                                    if (cancelled) return;
                                    // 文件名是否包含该文件夹标识
                                    if (name.contains(folder)) {
                                        Hashtable<String, FileItem> tempTable;
                                        if (resultTable.containsKey(foldersGroup)) {
                                            tempTable = resultTable.get(foldersGroup);
                                            tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                            addScannedBytes(fileSize);
                                            finishScanning(false, npath);
                                            resultTable.put(foldersGroup, tempTable);
                                        } else {
                                            tempTable = new Hashtable<>();
                                            tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                            addScannedBytes(fileSize);
                                            finishScanning(false, name);
                                            resultTable.put(foldersGroup, tempTable);
                                        }
                                        break;
                                    }
                                    sendScanMessage(uiHandler, 0, name);
                                }
                                break;
                            case 3:
                                if (fileSize > WXCleanerConfig.LARGE_FILE_SIZE) {
                                    Hashtable<String, FileItem> tempTable;
                                    if (resultTable.containsKey(foldersGroup)) {
                                        tempTable = resultTable.get(foldersGroup);
                                        tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                        addScannedBytes(fileSize);
                                        finishScanning(false, name);
                                        resultTable.put(foldersGroup, tempTable);
                                    } else {
                                        tempTable = new Hashtable<>();
                                        tempTable.put(npath, new FileItem(name, npath, fileSize, 0, foldersGroup));
                                        addScannedBytes(fileSize);
                                        finishScanning(false, name);
                                        resultTable.put(foldersGroup, tempTable);
                                    }
                                } else {
                                    sendScanMessage(uiHandler, 0, name);
                                }
                                break;
                        }
                        // Once the shared cap is reached, this directory level stops scanning its
                        // remaining entries.
                        if (scannedBytes >= maxScanBytes) {
                            fis.close();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                } else if (subFlag) {
                    scanMediaFiltered(path + name + "/", true, searchFlag, folders, resultTable, foldersGroup);
                }
            }
        }
    }


    /**
     * Two uppercase hex digits per byte, left-padded with 0, so {0x0A, 0xFF} gives "0AFF". The &
     * 0xFF turns a negative byte such as -1 into 255 before formatting. Null or empty input
     * returns null.
     */
    public String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();

        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                String str = Integer.toHexString(data[i] & 0xFF).toUpperCase();

                if (str.length() < 2)
                    hex.append(0);

                hex.append(str);
            }

            return hex.toString();
        } else
            return null;
    }

    /**
     * Synchronized with startMoreSearch and the final block of scanDirs, so counting a report and
     * starting a batch cannot interleave. Each report first removes any pending 17, which restarts
     * the 20 s wait. With 2 batches queued, the scan completes at the 10th report (2 * 3 + 4) once
     * no walk is still collecting.
     */
    private synchronized void checkScanDone() {
        searchRounds++;
        uiHandler.removeMessages(17);
        Logger.log(TAG + "123321", "总计次数：" + searchRounds + ",核算次数：" + (moreSearchRounds * 3 + 4) + ",线程是否在走：" + searchRunning);
        // While searchRunning counts a walk, a file-collecting thread can still start new rounds,
        // so neither branch acts. Once it is zero but some expected reports are still missing,
        // message 17 finishes the scan after 20 s of silence.
        if (searchRunning.get() == 0 && searchRounds >= moreSearchRounds * 3 + 4) finishScanning(true, "");
        else if (searchRunning.get() == 0) uiHandler.sendEmptyMessageDelayed(17, 20000);
    }

    /**
     * Hands the entries added since the last batch to the executor as three tasks. Offset 0 and
     * queue size 1801 give count 1801 and perGroup 600, so the tasks cover 0-599, 600-1199 and
     * 1200-1800. With count 0, all three loops are empty but each task still reports, which keeps
     * the expected total exact.
     */
    private synchronized void startMoreSearch() {
        if (cancelled) return;
        moreSearchRounds++;
        // 取上一个队列头位置到末尾位置之间的文件
        final int queueSizeNow = scanQueue.size();
        final int start = scanQueueOffset;
        scanQueueOffset = queueSizeNow;
        final int count = queueSizeNow - start;
        final int perGroup = count / 3;
        Logger.log(TAG + "123321", "moreSearch-----" + "第" + moreSearchRounds + "次调用," + "文件头位置:" + start + ",这次扫描个数:" + count + ",每组文件个数" + perGroup);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each task opens its files for size and date and records pictures in friendFiles
                // as "friend". A task that ends early on cancel, on an index past the queue or on
                // a null entry sends no report. One that stops because the cap was passed still
                // reports.
                for (int i = start; i < start + perGroup; i++) {
                    if (cancelled) return;

                    if (i >= scanQueue.size()) return;

                    FileItem fileItem = scanQueue.get(i);
                    if (fileItem == null) return;

                    String path = fileItem.getPath();

                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        fis = new FileInputStream(fileItem.getFile());
                        avaliableByte = fis.available();
                        dateline = fileItem.getFile().lastModified();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        friendFiles.put(path, new FileItem(fileItem.getName(), fileItem.getPath(), avaliableByte, dateline, "friend"));
                        addScannedBytes(avaliableByte);
                        Logger.log(TAG, "????" + scannedBytes / 1024 / 1024 + "，" + maxScanBytes / 1024 / 1024);
                        finishScanning(false, fileItem.getName());
                        if (scannedBytes > maxScanBytes) {
                            checkScanDone();
                            return;
                        }
                    } else {
                        sendScanMessage(uiHandler, 0, fileItem.getName());
                    }


                }
                checkScanDone();

            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Second third of the batch, with the same per-file handling and reporting as the
                // first task.
                for (int i = start + perGroup; i < start + perGroup * 2; i++) {
                    if (cancelled) return;

                    if (i >= scanQueue.size()) return;

                    FileItem fileItem = scanQueue.get(i);
                    if (fileItem == null) return;
                    String path = fileItem.getPath();

                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        fis = new FileInputStream(fileItem.getFile());
                        avaliableByte = fis.available();
                        dateline = fileItem.getFile().lastModified();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        friendFiles.put(path, new FileItem(fileItem.getName(), fileItem.getPath(), avaliableByte, dateline, "friend"));
                        addScannedBytes(avaliableByte);
                        finishScanning(false, fileItem.getName());
                        if (scannedBytes > maxScanBytes) {
                            checkScanDone();
                            return;
                        }
                    } else {
                        sendScanMessage(uiHandler, 0, fileItem.getName());
                    }

                }
                checkScanDone();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs to start + count, so it also takes the count % 3 entries left over. With
                // count 2, perGroup is 0 and this task handles both entries.
                for (int i = start + perGroup * 2; i < start + count; i++) {
                    if (cancelled) return;
                    if (i >= scanQueue.size()) return;
                    FileItem fileItem = scanQueue.get(i);
                    if (fileItem == null) return;
                    String path = fileItem.getPath();
                    FileInputStream fis = null;
                    long avaliableByte = 0;
                    long dateline = 0;
                    try {
                        fis = new FileInputStream(fileItem.getFile());
                        avaliableByte = fis.available();
                        dateline = fileItem.getFile().lastModified();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String extension = ContactLookup.ExtensionResolver.getExtension(path);
                    if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("bmp")) {
                        friendFiles.put(path, new FileItem(fileItem.getName(), fileItem.getPath(), avaliableByte, dateline, "friend"));
                        addScannedBytes(avaliableByte);
                        finishScanning(false, fileItem.getName());
                        if (scannedBytes > maxScanBytes) {
                            checkScanDone();
                            return;
                        }
                    } else {
                        sendScanMessage(uiHandler, 0, fileItem.getName());
                    }

                }
                checkScanDone();
            }
        });
    }


    /**
     * Synchronized so the += from several walk threads is not lost. Message 20 is sent at most
     * once per 100 ms; additions in between show up with the next one or with the completing call.
     */
    public synchronized void addScannedBytes(long bytes) {
        scannedBytes += bytes;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressTime > 100) {
            lastProgressTime = currentTime;
            uiHandler.sendEmptyMessage(20);
        }

    }

    /**
     * Two row kinds: the ad entry at position 0 and item rows. For types 2 and 3, each item row is
     * one file selected in cacheManager by path. For types 0 and 1, each item row is a category
     * selected as a whole through taskManager's type set.
     */
    private class TrashListAdapter extends BaseAdapter {
        private int viewTypeCount = 2;
        private final int typeAd = 0;
        private final int typeItem = 1;
        ProgressListener listener;

        public void setListener(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            AppInfo info = items.get(position);
            // Only row 0 with type "ad" becomes an ad. Any other row, whatever its type, is an
            // item.
            if (position == 0 && info.type.equals("ad")) {
                return typeAd;
            }

            return typeItem;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ItemHolder itemHolder;
            final int itemType = getItemViewType(position);

            switch (itemType) {
                case typeAd:
                    final AdHolder adHolder;
                    // The ad view and its NXCarouselAD are built only when no recycled view is
                    // given, and a recycled ad row is reused as it is. The ad width is the screen
                    // width in dp minus 26.
                    if (view == null) {
                        view = inflater.inflate(R.layout.item_ad_layout, null);
                        String adPosId = "";
                        if (scanType == 0) {
                            adPosId = "wx_list";
                        } else if (scanType == 1) {
                            adPosId = "qq_list";
                        } else {
                            adPosId = "big_list";
                        }
                        carouselAd = new NXCarouselAD(WXActivity.this, AppUtils.pxToDip(WXActivity.this, AppUtils.getScreenWidth(WXActivity.this)) - 26, adPosId);
                        adHolder = new AdHolder();
                        adHolder.adContainer = view.findViewById(R.id.ad_layout);
                        adHolder.adBackground = view.findViewById(R.id.ad_layout_bg);
                        view.setTag(adHolder);
                        AppUtils.animateBackground(adHolder.adBackground);
                        adHolder.adBackground.setVisibility(View.GONE);
                        // Load results show or hide the ad's background. Load failure, show and
                        // click each send a Bannerad_booster_list event carrying the ad type.
                        carouselAd.setAdListener(new NXADListener() {
                            @Override
                            public void onLoadSuccess() {
                                adHolder.adBackground.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadFail() {
                                adHolder.adBackground.setVisibility(View.GONE);
                                Map<String, String> params = new Hashtable<>();
                                params.put("failed", "failed");
                                params.put("type", String.valueOf(carouselAd.getType()));
                                ReportHelper.reportEventWithParams(WXActivity.this, "Bannerad_booster_list", params);
                            }

                            @Override
                            public void onADReady() {
                            }

                            @Override
                            public void onError() {
                                adHolder.adBackground.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdShow() {
                                Map<String, String> params = new Hashtable<>();
                                params.put("show", "show");
                                params.put("type", String.valueOf(carouselAd.getType()));
                                ReportHelper.reportEventWithParams(WXActivity.this, "Bannerad_booster_list", params);
                            }

                            @Override
                            public void onAdClicked() {
                                Map<String, String> params = new Hashtable<>();
                                params.put("click", "click");
                                params.put("type", String.valueOf(carouselAd.getType()));
                                ReportHelper.reportEventWithParams(WXActivity.this, "Bannerad_booster_list", params);
                            }

                            @Override
                            public void onAdClosed() {
                            }
                        });
                        // The ad is filled and shown only when FuncLimitChecker does not limit the
                        // function; otherwise the container stays empty.
                        if (!FuncLimitChecker.checkFunctionLimited(WXActivity.this)) {
                            carouselAd.fill(adHolder.adContainer);
                            carouselAd.show();
                            carouselAd.onResume();
                        }
                    } else {
                        adHolder = (AdHolder) view.getTag();
                    }
                    break;
                case typeItem:
                    if (view == null) {
                        view = inflater.inflate(R.layout.tasklist_item, null);
                        itemHolder = new ItemHolder();
                        itemHolder.iconView = view.findViewById(R.id.iv_app_icon);
                        itemHolder.protectIcon = view.findViewById(R.id.list_protect);
                        itemHolder.nameText = view.findViewById(R.id.tv_app_name);
                        itemHolder.sizeText = view.findViewById(R.id.tv_memory);
                        itemHolder.checkBox = view.findViewById(R.id.cb_app_checkbox);
                        itemHolder.timeText = view.findViewById(R.id.tv_app_time);
                        itemHolder.bottomLayout = view.findViewById(R.id.list_bottom);
                        itemHolder.checkImage = view.findViewById(R.id.app_check_image);
                        view.setTag(itemHolder);
                    } else {
                        itemHolder = (ItemHolder) view.getTag();
                    }
                    final AppInfo info = items.get(position);

                    // File rows show the modified time and pick an icon by ContactLookup's
                    // category, falling back to the file's own icon or a generic one. Category
                    // rows hide the time and pick an icon by type.
                    if (scanType >= 2) {

                        itemHolder.timeText.setVisibility(View.VISIBLE);
                        itemHolder.timeText.setText(DateFormatter.formatDate("yyyy/MM/dd HH:mm", info.time));
                        view.setEnabled(true);

                        switch (ContactLookup.getInstance().getFileCategory(info.path)) {
                            case "video":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.video));
                                break;
                            case "audio":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.audio));
                                break;
                            case "text":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.text));
                                break;
                            case "apk":
                                Drawable defaultIcon = ContactLookup.getFileIcon(WXActivity.this, info.path);
                                if (defaultIcon == null)
                                    defaultIcon = getResources().getDrawable(R.mipmap.apk);
                                itemHolder.iconView.setBackground(defaultIcon);
                                break;
                            case "zip":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.zip));
                                break;
                            case "image":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.image));
                                break;
                            default:
                                Drawable defaultIcon1 = ContactLookup.getFileIcon(WXActivity.this, info.path);
                                if (defaultIcon1 != null)
                                    itemHolder.iconView.setBackground(defaultIcon1);
                                else
                                    itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.outher));
                                break;
                        }
                    } else {
                        itemHolder.timeText.setVisibility(View.GONE);
                        switch (info.type) {
                            case "other":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.other));
                                break;
                            case "emoji":
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.emoji));
                                break;
                            case "friend":
                                if (scanType == 0)
                                    itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.wx_friend));
                                else
                                    itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.qq_friend));
                                break;
                            default:
                                itemHolder.iconView.setBackground(getResources().getDrawable(R.mipmap.otherdata));
                                break;
                        }

                    }

                    itemHolder.nameText.setText(info.name);
                    // Clicking a file row opens the file. Clicking a category row opens
                    // CleanPicActivity with the scan type and num 1 for other, 0 for emoji or 2
                    // for friend, while "b1" opens CleanOtherActivity.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (scanType >= 2) {
                                ContactLookup.getInstance().openFile(WXActivity.this, info.path);
                            } else {
                                Intent intent = new Intent(WXActivity.this, CleanPicActivity.class);
                                intent.putExtra("type", scanType);
                                switch (info.type) {
                                    case "other":
                                        intent.putExtra("num", 1);
                                        WXActivity.this.startActivity(intent);
                                        break;
                                    case "emoji":
                                        intent.putExtra("num", 0);
                                        WXActivity.this.startActivity(intent);
                                        break;
                                    case "friend":
                                        intent.putExtra("num", 2);
                                        WXActivity.this.startActivity(intent);
                                        break;
                                    case "b1":
                                        Intent intent1 = new Intent(WXActivity.this, CleanOtherActivity.class);
                                        WXActivity.this.startActivity(intent1);
                                        break;
                                }
                            }

                        }
                    });
                    long size = info.size;
                    if (info.status == -1) {
                        itemHolder.sizeText.setVisibility(View.GONE);
                    } else {
                        itemHolder.sizeText.setVisibility(View.VISIBLE);
                    }
                    String formatted = SizeFormatter.format(size);
                    itemHolder.sizeText.setText(formatted);

                    itemHolder.checkBox.setVisibility(View.GONE);
                    // Category rows with no bytes get no check image and so cannot be selected;
                    // file rows always have one.
                    if (size <= 0 && scanType < 2) {
                        itemHolder.checkImage.setVisibility(View.GONE);
                    } else {
                        itemHolder.checkImage.setVisibility(View.VISIBLE);
                    }
                    // Toggles selection. For a file, its path is added to or removed from
                    // cacheManager. For a category, its type is toggled in taskManager's type set
                    // and that category's table entries are added or removed by type. The listener
                    // then gets the count of selected files or categories.
                    itemHolder.checkImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (scanType >= 2) {
                                if (cacheManager.contains(info.path)) {
                                    cacheManager.remove(info.path);
                                    itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                                } else {
                                    cacheManager.addFile(new FileItem(info.name, info.path, info.size, info.time, info.type));
                                    itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                                }
                                listener.onProgress(cacheManager.size());
                            } else {
                                if (taskManager.getTypes().contains(info.type)) {
                                    taskManager.getTypes().remove(info.type);
                                    switch (info.type) {
                                        case "other":
                                            taskManager.removeByType("other");
                                            break;
                                        case "emoji":
                                            taskManager.removeByType("emoji");
                                            break;
                                        case "friend":
                                            taskManager.removeByType("friend");
                                            break;
                                        case "b1":
                                            taskManager.removeByType("b1");
                                            break;
                                        default:
                                            break;
                                    }
                                    itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                                } else {
                                    taskManager.getTypes().add(info.type);
                                    switch (info.type) {
                                        case "other":
                                            taskManager.addAll(otherFiles);
                                            break;
                                        case "emoji":
                                            taskManager.addAll(emojiFiles);
                                            break;
                                        case "friend":
                                            taskManager.addAll(friendFiles);
                                            break;
                                        case "b1":
                                            taskManager.addAll(documentFiles);
                                            break;
                                        default:
                                            break;
                                    }
                                    itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                                }
                                listener.onProgress(taskManager.getTypes().size());
                            }


                        }
                    });
                    // The check image is set from the managers on every bind, so recycled views
                    // and returns from other screens show the current selection.
                    if (scanType >= 2) {
                        if (cacheManager.contains(info.path)) {
                            itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                        } else {
                            itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                        }
                        itemHolder.protectIcon.setVisibility(View.GONE);
                    } else {
                        if (taskManager.getTypes().contains(info.type)) {
                            itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_checked);
                        } else {
                            itemHolder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                        }
                        itemHolder.protectIcon.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    break;
            }
            return view;
        }


        /**
         * View references kept in the row tag, so binding a recycled row skips the findViewById
         * lookups.
         */
        class ItemHolder {
            public ImageView iconView;
            public ImageView protectIcon;
            public TextView nameText;
            public TextView sizeText;
            public CheckBox checkBox;
            public TextView timeText;
            public View bottomLayout;
            public ImageView checkImage;
        }

        class AdHolder {
            RelativeLayout adContainer;
            RelativeLayout adBackground;
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the list ad, if one was created.
        super.onPause();
        if (carouselAd != null)
            carouselAd.onPause();
    }

    public void sendScanMessage(Handler handler, int what, String message) {
        if (what == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastMessageTime > 100) {
                lastMessageTime = currentTime;
                Message msg = new Message();
                msg.what = what;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Drops every queued uiHandler message, which ends the 19 and 21 tick loops and any
        // pending 17, and releases the list ad if one was created.
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (carouselAd != null) {
            carouselAd.destory();
        }
    }
}
