/*
 * Shows a dialog that starts downloading an update APK as soon as it is built and then hands the
 * file to the system installer. Progress shows in three places: a percent label, a notification,
 * and a bar whose width grows with it. The constructor starts a new thread that enqueues an OkHttp
 * call. Its callbacks arrive on OkHttp's thread and go to a DownloadListener, which posts UI work
 * through TaskExecutor.runOnMain. The shared call field lets the cancel button stop the request
 * and lets onError tell a user cancel from a failure. A separate one-shot timer loop cycles the
 * title text every half second while the dialog shows.
 */
package com.ixdazo.app.booster.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdazo.app.booster.model.UpdateInfo;
import com.ixdazo.app.booster.builder.NotificationHelper;
import com.ixdazo.app.booster.config.DebugConfig;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.ixdazo.app.booster.util.AppUtils;
import com.ixdazo.app.booster.util.WindowUtil;
import com.nxtools.app.cn3.booster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadDialog extends Dialog {
    private final static String TAG = "DownloadDialog";
    private TextView progressText;
    private UpdateInfo updateInfo;
    private Context context;
    /**
     * The last percent reported. onProgress skips repeats, so the notification and bar update at
     * most once per percent rather than once per 2 KB chunk.
     */
    private int lastProgress = 0;
    /**
     * Index into titleResIds. rotateTitles increments it before use and wraps it through -1, so
     * the titles run 1, 2, 3, 0, 1 and so on.
     */
    private int titleIndex = 0;
    private int[] titleResIds = {R.string.updating0, R.string.updating1, R.string.updating2, R.string.updating3};
    /** The running download; the cancel button stops it. */
    private volatile Call call;


    /**
     * The content view must be set before startDownload and rotateTitles, because both look up
     * views in it. The download begins here, before show is ever called.
     */
    public DownloadDialog(Context context, UpdateInfo updateInfo) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_download);

        Window window = this.getWindow();
        // An empty BitmapDrawable replaces the default dialog background.
        window.setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(false);

        this.updateInfo = updateInfo;

        startDownload();

        rotateTitles();
    }

    /**
     * Wires the cancel button, then passes the download to a new thread. That thread only builds
     * and enqueues the call, since OkHttp runs the transfer on its own threads.
     */
    void startDownload() {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, context.getApplicationContext().getFilesDir().getAbsolutePath());
        }

        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call stays null until downloadFile assigns it on the worker thread, so a tap
                // before then only dismisses the dialog.
                if (call != null) {
                    call.cancel();
                }
                dismiss();
            }
        });

        progressText = findViewById(R.id.progress_text);
        String saveDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
        // Example: versionCode 12 saves to <files dir>/booster12.apk, and an existing file of that
        // name is overwritten.
        String filename = "booster" + updateInfo.versionCode + ".apk";
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(updateInfo.downloadUrl, saveDir, filename, new DownloadListener() {
                    @Override
                    public void onComplete(final File apkPath) {
                        Log.d(TAG, "download.suss");
                        NotificationHelper.showDownloadProgress(context, 101);
                        NotificationManager manager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(3);
                        installApk(apkPath);
                    }

                    @Override
                    public void onProgress(final int progress) {
                        if (lastProgress != progress) {
                            lastProgress = progress;
                            Log.d(TAG, "------------" + progress);
                            NotificationHelper.showDownloadProgress(context, progress);

                            // onProgress runs on OkHttp's thread, so the label and bar changes are
                            // posted to the main thread, using the final progress value captured
                            // here.
                            TaskExecutor.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setText(progress + "%");
                                    // The bar is 1.8 dp wide per percent, converted to pixels: 50%
                                    // gives 90 dp and 100% gives 180 dp. The String and Float
                                    // round trip ends in an int cast that truncates, so 33% gives
                                    // 59.4 and then 59 dp.
                                    Float nPro = Float.valueOf(String.valueOf(progress * 1.8));
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.download_seek).getLayoutParams();
                                    int nP = (int) Float.parseFloat(String.valueOf(nPro));
                                    int nM = AppUtils.dipToPx(context, nP);
                                    layoutParams.width = nM;
                                    findViewById(R.id.download_seek).setLayoutParams(layoutParams);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        e.printStackTrace();
                        // The cancel button calls cancel on this same Call, so isCanceled is true
                        // afterwards and the failure stays silent.
                        if (call.isCanceled()) {
                            // the user cancelled it: nothing failed
                            return;
                        }

                        TaskExecutor.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("E" + TAG, e.getMessage());
                                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Any real failure cancels the dialog, whether it came from the connection
                        // or from reading the body and writing the file.
                        cancel();
                    }
                });
            }
        }).start();
    }

    /**
     * Each round creates a one-shot Timer that, after 500 ms, posts a title change to the main
     * thread. The posted task schedules the next round itself, so the loop ends at the first tick
     * that finds the dialog not showing. For that reason show must follow construction within 500
     * ms.
     */
    void rotateTitles() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TaskExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // a dismissed dialog turns its title no more
                        if (!isShowing()) {
                            return;
                        }
                        // Example: starting from 0, the first tick shows titleResIds[1]. At 3 the
                        // index is set to -1, so the next tick shows titleResIds[0].
                        titleIndex++;
                        TextView textView = findViewById(R.id.download_title);
                        textView.setText(titleResIds[titleIndex]);

                        if (titleIndex >= 3) {
                            titleIndex = -1;
                        }

                        rotateTitles();
                    }
                });

                // each round uses a new timer, so let this one's thread end
                timer.cancel();
            }
        }, 500L);
    }

    /**
     * Opens the system package installer for the downloaded file and then cancels the dialog. A
     * null path, or a name that does not end in .apk, returns early and leaves the dialog open.
     */
    private void installApk(File path) {
        Log.d(TAG, "installApp.start");
        if (path == null) {
            return;
        }
        String filePath = path.getPath();
        if (!filePath.endsWith(".apk")) {
            return;
        }
        //版本在7.0以上是不能直接通过uri访问的
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the file is passed as a content URI from this FileProvider authority,
            // which must match a provider declared in the manifest or getUriForFile throws. The
            // read grant lets the installer open the URI.
            Uri contentUri = FileProvider.getUriForFile(
                    getContext(),
                    "com.nxtools.app.cn3.booster.fileprovider",
                    path);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This is added after setFlags because setFlags replaces all earlier flags.
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // the package installer reads the file directly, so let it be read but not written by others
            path.setReadable(true, false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        this.context.startActivity(intent);
        cancel();
    }

    @Override
    public void show() {
        // prepareWindow runs before super.show, and the fullscreen and transparency settings run
        // after it. The null checks cover a dialog that has no window.
        if (getWindow() != null) {
            WindowUtil.prepareWindow(getWindow());
        }

        super.show();

        if (getWindow() != null) {
            WindowUtil.applyFullscreen(getWindow());
            WindowUtil.applyTransparency(getWindow());
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Stores the new Call in the shared field before enqueueing, so the cancel button and onError
     * can reach it. enqueue returns at once. Connection errors and cancellation come back through
     * onFailure to onError; otherwise onResponse streams the body and reports through the
     * listener.
     */
    public void downloadFile(final String url, final String dirPath, final String fileName, final DownloadListener listener) {
        Request request = new Request.Builder().url(url)
                .build();
        OkHttpClient httpClient = createHttpClient();

        // execute request
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.getMessage());
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len;
                int progress;
                byte[] buf = new byte[2048];
                File dir = new File(dirPath);

                // The result of mkdirs is not checked. A directory that still does not exist shows
                // up as an exception from FileOutputStream, which ends in onError.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, fileName);

                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    long total = 0;
                    is = response.body().byteStream();
                    // an error status carries an error page, not the apk
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is the body size the server declared, and it is the divisor
                    // for every progress value below.
                    long fileSize = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        // Example: for a 4,000,000-byte file, after 1,000,000 bytes this gives
                        // 0.25 × 100 = 25. Fractions are truncated toward zero by the int cast.
                        progress = (int) (total * 1.f / fileSize * 100f);
                        listener.onProgress(progress);
                    }
                    // onComplete, which starts the installer, is called only after the whole body
                    // has been written and flushed. Both streams are still open at that point and
                    // are closed in finally.
                    fos.flush();

                    listener.onComplete(file);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    listener.onError(e);
                } finally {
                    // Each close sits in its own try, so a failure closing one stream still lets
                    // the other close.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Each download builds its own client, allowing 10 s to connect and 20 s between reads.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        return client;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is returned without calling super, so the key is never tracked and a back press
        // never cancels the dialog. Together with setCanceledOnTouchOutside(false), this leaves
        // the cancel button, a finished install or a failure as the only ways to close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Callbacks from downloadFile, all invoked on OkHttp's callback thread. progress is a whole
     * percent of the bytes written out of the declared length.
     */
    public interface DownloadListener {
        void onComplete(File path);

        void onProgress(int progress);

        void onError(Exception e);
    }
}
