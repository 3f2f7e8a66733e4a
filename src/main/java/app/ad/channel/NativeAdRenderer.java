/*
 * Implements AdController without any view. The constructor ignores its context and width, both
 * show() overloads drop the container, and pause() and setDownloadListener do nothing. The
 * listener and scene are the only state, and scene is stored but never read here.
 */
package app.ad.channel;

import android.content.Context;
import android.view.ViewGroup;

import app.view.AdController;
import com.ixdazo.app.booster.task.TaskExecutor;
import com.nx.sdk.coinad.listener.NXADDownloadListener;
import com.nx.sdk.coinad.listener.NXADListener;

/**
 * Channel 3's (Kuaishou) native ad (type 31), and the carousel's stand-by when the ad cache is
 * empty. Kuaishou's native ad loader is not part of this build, so there is never an ad: display
 * and resume report onLoadFail and onError, posted on the main thread, and the container stays
 * empty.
 */
public class NativeAdRenderer implements AdController {
    public NXADListener adListener;
    /** The scene, for reports; setScene sets it too. */
    public String scene = "";

    public NativeAdRenderer(Context context, float widthDp) {
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public int getAdState() {
        return 31;
    }

    @Override
    public long getCacheTime() {
        // -1 is AdController's value for having no ad.
        return -1;
    }

    @Override
    public void show(ViewGroup container) {
    }

    @Override
    public void show(ViewGroup container, boolean animated) {
    }

    @Override
    public void display(boolean animated) {
        // Every call posts a new failure pair, so repeated display or resume calls notify the
        // listener again each time. The listener is read when the task runs.
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onLoadFail();
                    adListener.onError();
                }
            }
        });
    }

    @Override
    public void resume() {
        // resume is an unanimated display, so coming back to the screen reports the failure once
        // more.
        display(false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void setAdListener(NXADListener listener) {
        this.adListener = listener;
    }

    @Override
    public void setDownloadListener(NXADDownloadListener listener) {
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
    }
}
