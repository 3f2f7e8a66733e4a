/*
 * Rotates ads from a shared cache through one container, switching to the next cached ad on a
 * timer. A delayed handler message turns into a package-local broadcast whose action carries this
 * instance's id, and the registered receiver calls changeAD, which fetches, shows and displays the
 * next ad and schedules the next tick. The inner listener reacts to the current ad's callbacks: it
 * restarts the timer on show, retries quickly on failure and forwards events to the caller's
 * listener. Expected order is constructor, setAdListener, fill, show, then onResume/onPause with
 * the host, and destory at the end.
 */
package com.nx.sdk.coinad.ad;

import app.ad.cache.AdCacheManager;
import app.ad.cache.ConfigManager;
import app.ad.channel.NativeAdRenderer;
import app.util.AdLog;
import app.util.DisplayUtil;
import app.view.AdController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nx.base.res.R;
import com.nx.sdk.coinad.listener.NXADListener;
import com.nx.sdk.coinad.manager.ADManager;
import com.nx.sdk.coinad.view.InnerContainer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 轮播广告
 * <p/>
 * 广告实际展示之后，根据设定的时间进行切换。
 * 如果下一条没有加载成功或者错误 ，1毫秒之后重新开始计时展示
 */
public class NXCarouselAD {

    public static final String TAG = "NXCarouselAD";

    /**
     * Base action; each instance appends "_" plus mUniID, so a receiver only gets its own
     * carousel's ticks.
     */
    public static final String ACTION = "nx_change_ad";

    public ADManager mADManager;

    public Context mContext;

    public ViewGroup mContainer;

    public InnerContainer mInnerContainer;

    public float mWidth;

    /**
     * Switch delay in milliseconds, applied after an ad shows.
     */
    public int mChangeTime = 4 * 1000;

    /**
     * Consecutive load/show failures; reset to 0 on any successful load, and retries stop once it
     * reaches 30.
     */
    public long mErrorCount = 0;

    //防止广告销毁了还在切换，单独设一个flag，来终止轮播
    public boolean mDestory = false;

    public AdController mExpressAD;

    /**
     * Created in the constructor, so it binds to that thread's Looper and the constructor needs a
     * thread that has one.
     */
    public NoLeakHandler mHandler;

    public CarouselReceiver mReceiver;

    public IntentFilter mIntentFilter;

    /**
     * Number of carousel switches so far; 0 means the first ad is still the current one.
     */
    public int mShowCount = 0;

    public AdCacheManager mADCacheManager;

    /**
     * Set in an instance initializer, which runs before either constructor body, so the intent
     * filter already has the id.
     */
    public long mUniID;

    {
        mUniID = System.currentTimeMillis();
    }

    public String mFrom = "null";

    /**
     * @param context        Context
     * @param adWidthDp      广告展示控件宽度
     * @param changeTimeInMs 轮播切换时间
     * @param from           代码位id
     */
    public NXCarouselAD(Context context, float adWidthDp, int changeTimeInMs, String from) {
        // The application context is kept so the handler, receiver registration and inflation
        // outlive any Activity passed in.
        mContext = context.getApplicationContext();
        mADManager = ADManager.getInstance(context);
        mWidth = adWidthDp;
        mChangeTime = changeTimeInMs;
        mADCacheManager = AdCacheManager.getInstance(mContext);

        mExpressAD = mADCacheManager.fetchAd();
        checkExpressADNull(mExpressAD);

        mReceiver = new CarouselReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION + "_" + mUniID);
        mHandler = new NoLeakHandler(mContext);
        mFrom = from;
    }

    public NXCarouselAD(Context context, float adWidthDp, String from) {
        mContext = context.getApplicationContext();
        mFrom = from;
        mADManager = ADManager.getInstance(context);
        mWidth = adWidthDp;

        mADCacheManager = AdCacheManager.getInstance(mContext);

        mExpressAD = mADCacheManager.fetchAd();

        checkExpressADNull(mExpressAD);
        mExpressAD.setScene(mFrom);

        JSONObject configJson = ConfigManager.getInstance(mContext).configJson;
        // Config value is in seconds, e.g. "switchtime": 5 gives 5000 ms; a missing key gives
        // 4000, and no config keeps the field default of 4000.
        mChangeTime = configJson != null ? configJson.optInt("switchtime", 4) * 1000 : mChangeTime;
        mReceiver = new CarouselReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION + "_" + mUniID);
        mHandler = new NoLeakHandler(mContext);
    }

    //内部广告回调，根据广告状态进行轮播切换
    public NXADListener mInnerListner = new NXADListener() {
        @Override
        public void onAdShow() {
            AdLog.logDebug(TAG, "onAdShow ============= " + mExpressAD.getAdType() + "        Time: " + mChangeTime);
            if (mAdCallback != null) {
                mAdCallback.onAdShow();
            }

            // mContainer is only set by fill, so nothing is scheduled for an ad that was never
            // placed.
            if (mContainer != null && mADCacheManager.cache.size() > 0) {
                // Because sendChangeADMessage drops the pending tick first, this restarts the full
                // wait from the moment the ad actually appears.
                sendChangeADMessage(false);
            }
        }

        @Override
        public void onADReady() {
            if (mAdCallback != null) {
                mAdCallback.onADReady();
            }
        }

        @Override
        public void onLoadFail() {
            AdLog.logDebug(TAG, "onLoadFail ============= " + mExpressAD.getAdType());
            mErrorCount++;
            // The count rises before the check, so the 30th straight failure stops retrying: at
            // most 29 quick switches follow a run of failures.
            if (mErrorCount < 30 && mADCacheManager.cache.size() > 0) {
                changeAD(false);
            }
        }

        @Override
        public void onLoadSuccess() {
            if (mAdCallback != null) {
                mAdCallback.onLoadSuccess();
            }
            mErrorCount = 0;
        }

        @Override
        public void onError() {
            AdLog.logDebug(TAG, "onError ============= " + mExpressAD.getAdType());
            mErrorCount++;
            if (mErrorCount < 30 && mADCacheManager.cache.size() > 0) {
                changeAD(false);
            }
        }

        @Override
        public void onAdClosed() {
            AdLog.logDebug(TAG, "onAdClosed ============= " + mExpressAD.getAdType());
            if (mContainer != null) {
                // A fresh inner container is inflated and attached so the next ad has a view to
                // render into.
                mInnerContainer = (InnerContainer) LayoutInflater.from(mContext).inflate(R.layout.nx_carouselad_layout, mContainer, false);
                mContainer.addView(mInnerContainer);
                if (mErrorCount < 30 && mADCacheManager.cache.size() > 0) {
                    // Switches after 1 ms instead of waiting a full interval.
                    sendChangeADMessage(true);
                }
            }
        }

        @Override
        public void onAdClicked() {
            if (mAdCallback != null) {
                mAdCallback.onAdClicked();
            }
        }
    };

    private void changeAD(boolean immediately) {

        // Guards ticks that were already queued when destory ran.
        if (mDestory) {
            return;
        }

        if (mADCacheManager.cache.size() <= 0) {
            return;
        }

        AdLog.logDebug(TAG, mUniID + "=================== change ad =======================" + mFrom + "==============DESTROY: " + mDestory);

        //创建ad
        mExpressAD = mADCacheManager.fetchAd();
        // Falls back to a native renderer when the cache hands back nothing.
        checkExpressADNull(mExpressAD);

        mExpressAD.setScene(mFrom);
        mExpressAD.setAdListener(mInnerListner);
        // Reuses the inner container created in fill or onAdClosed; it is not re-added to
        // mContainer here.
        mExpressAD.show(mInnerContainer, true);
        mExpressAD.display(true);
        mShowCount++;
        // Schedules the next switch; the new ad's onAdShow will reschedule it again from its show
        // time.
        sendChangeADMessage(immediately);
    }

    private void checkExpressADNull(AdController expressAD) {
        if (expressAD == null) {
            // The fallback is sized to the full screen width in dp, not mWidth, and it is stored
            // into mExpressAD via the assignment below.
            NativeAdRenderer renderer = new NativeAdRenderer(mContext, DisplayUtil.getScreenWidthDp(mContext));
            expressAD = renderer;
            renderer.scene = mFrom;
        }
        mExpressAD = expressAD;
    }

    /**
     * Desc: 发送改变广告的事件
     */
    private void sendChangeADMessage(boolean immidiately) {

        if (mADCacheManager.cache.size() <= 0) {
            return;
        }

        AdLog.logDebug(TAG, "====================== SEND CHANGE MESSAGE =======================");


        //移除上一次的广播，等待重置时间
        mHandler.removeMessages(1);

        Bundle bundle = new Bundle();
        bundle.putLong("unid", mUniID);

        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.setData(bundle);
        if (immidiately) {
            // "Immediately" is a 1 ms delay, still going through the handler and broadcast path.
            mHandler.sendMessageDelayed(message, 1);

        } else {
            mHandler.sendMessageDelayed(message, mChangeTime);
        }
    }

    //项目中应该在resume中调用此方法
    public void onResume() {
        //刚从后台进入的时候，重新开始计时
        if (mErrorCount < 30 && mADCacheManager.cache.size() > 0) {
            sendChangeADMessage(true);
        }

        // Switch ticks only reach changeAD while registered, so ticks sent before this call or
        // after onPause do nothing.
        mContext.registerReceiver(mReceiver, mIntentFilter);

    }


    /**
     * 播放单独控件的广告时，会有动画，进行对应的消失操作
     *
     * @param container   广告所在的容器
     * @param animateTime 动画时长
     */
    private void dissmissAnimation(ViewGroup container, int animateTime) {

        if (container == null) {
            return;
        }
        // All three animations run on the same ViewPropertyAnimator of the first child, so they
        // play together over animateTime.
        if (container.getChildAt(0) != null) {

            View childView = container.getChildAt(0);
            childView.animate().alpha(50).setDuration(animateTime);
            childView.animate().scaleX((float) 0.7).setDuration(animateTime);
            childView.animate().scaleY((float) 0.7).setDuration(animateTime);

        }
    }

    private void initInnerContainer(int height) {
        //高度未指定时，按照4:3的宽高比计算
        if (height <= 0) {
            // With mWidth 320 this gives 320 / 4 * 3 = 240.
            height = (int) (mWidth / 4 * 3);
        }

        if (mInnerContainer != null) {
            ViewGroup.LayoutParams params = mInnerContainer.getLayoutParams();
            // Only the width goes through dpToPx; the given or computed height is applied as is.
            params.width = DisplayUtil.dpToPx(mContext, (int) mWidth);
            params.height = height;
            mInnerContainer.setLayoutParams(params);
        }
    }

    //项目中应该在pause中调用此方法
    public void onPause() {
        try {
            mHandler.removeMessages(1);
            // unregisterReceiver throws when the receiver is not registered, e.g. onPause without
            // onResume; that is caught and logged.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            AdLog.logError(TAG, e.toString());
        }
    }

    //销毁，停止轮播
    public void destory() {
        // The flag is set first so a broadcast already in flight is ignored by CarouselReceiver
        // and changeAD.
        mDestory = true;
        try {
            AdLog.logDebug(TAG, "Destory NXCarouselAD: " + mUniID);
            mHandler.removeMessages(1);
            // Clears every pending message and callback, not just the switch tick.
            mHandler.removeCallbacksAndMessages(null);
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            AdLog.logError(TAG, e.toString());
        }
    }

    //静态类+弱引用，防止泄漏
    public static class NoLeakHandler extends Handler {

        /**
         * Weak so a queued delayed tick does not keep the context alive.
         */
        public WeakReference<Context> mContext;

        public NoLeakHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            AdLog.logDebug(TAG, "=========== Handler Receive Message " + msg.getData().getLong("unid") + "==============");
            if (mContext != null && mContext.get() != null) {
                AdLog.logDebug(TAG, "=========== Send Broadcast ==============");
                long uniID = msg.getData().getLong("unid");
                // Rebuilds the instance-specific action from the id in the message, which reaches
                // only the matching CarouselReceiver.
                Intent intent = new Intent(ACTION + "_" + uniID);
                // Restricting to the own package keeps the broadcast inside the app.
                intent.setPackage(mContext.get().getPackageName());
                mContext.get().sendBroadcast(intent);
            }
        }

    }

    public class CarouselReceiver extends BroadcastReceiver {
        private CarouselReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mDestory) {
                return;
            }

            AdLog.logDebug(TAG, "=========== Receiver Receive Message " + mUniID + "======================");

            // Each tick rotates once and schedules the next, keeping the loop running.
            changeAD(false);
        }
    }

    //填充广告
    public void fill(ViewGroup container) {
        // A null container leaves the carousel unfilled, so show() later returns without doing
        // anything.
        if (container == null) {
            return;
        }
        mContainer = container;

        mExpressAD.setAdListener(mInnerListner);
        // Inflated without attaching; show() adds it to the container.
        mInnerContainer = (InnerContainer) LayoutInflater.from(mContext).inflate(R.layout.nx_carouselad_layout, mContainer, false);

        if (mShowCount == 0) {
            // Passes false while no switch has happened yet (mShowCount 0), and true after any
            // switch.
            mExpressAD.show(mInnerContainer, false);
        } else {
            mExpressAD.show(mInnerContainer, true);
        }

    }

    //回调
    public void setAdListener(NXADListener listener) {
        this.mAdCallback = listener;
    }

    public NXADListener mAdCallback;

    public void show() {
        // Each of these three guards makes show a no-op; the first two stay true until fill has
        // run with a non-null container.
        if (mContainer == null) {
            return;
        }

        if (mInnerContainer == null) {
            return;
        }

        if (mExpressAD == null) {
            return;
        }

        mContainer.addView(mInnerContainer);
        mExpressAD.setAdListener(mInnerListner);
        // Only the first ad appears without a fade; ads shown after a carousel switch fade in.
        mExpressAD.display(mShowCount != 0);
    }

    public int getChannel() {
        if (mExpressAD != null) {
            // Reports the current ad's type, which changes with each switch; -1 only when there is
            // no current ad.
            return mExpressAD.getAdType();
        }
        return -1;
    }

    public int getType() {
        if (mExpressAD != null) {
            // Reports the current ad's state, again -1 only when there is no current ad.
            return mExpressAD.getAdState();
        }
        return -1;
    }
}
