/*
 * Bridges the ad SDK reached through TTAdSdk to the union ad types used elsewhere in this package,
 * for splash, feed, reward video, full-screen video, draw video and banner ads. initSdk builds the
 * SDK config and sets the shared sInit flag, which the guarded fetch methods check before
 * requesting anything. Each fetch method builds an AdSlot from the UnionAdSlot, registers the
 * attempt with UnionAdTracker.realSlot, then loads asynchronously. The callback either wraps each
 * returned ad with an AdInfo copied from the slot and reports fill, or routes the failure to a
 * backup listener or the caller's listener and reports the error. A static package-name map ties
 * ads to later install events so installFinish can report each install once.
 */
package com.lannevel.union.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.backup.BackupListener;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionBannerAdImpl;
import com.lannevel.union.sdk.model.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionFullScreenAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.model.UnionSplashAdImpl;
import com.lannevel.union.sdk.tracker.PreUnionAdTracker;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so every caller in the process shares one initialization flag and one
 * install map.
 */
public class TTHelper {
    /**
     * Becomes true only after TTAdSdk.init returns without throwing; it stays false after a failed
     * attempt, so a later initSdk call tries again. While it is false, the fetch methods that
     * check it report code 60006 to the tracker instead of requesting.
     */
    private static boolean sInit;
    /**
     * Maps a package name to the AdInfo of the ad that led to its download; created on first
     * registration and drained one entry at a time by installFinish.
     */
    private static HashMap<String, AdInfo> installingApps;

    /**
     * Reads the app's label for the SDK config; any exception during the lookup or the cast to
     * String leaves the empty string, so initialization still goes ahead.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
        }
        return appName;
    }

    /**
     * Initializes the SDK at most once per process. A null or empty appId makes the call a no-op
     * with nothing reported. Otherwise a config is built, isVideo drives the SDK debug switch and
     * isContinue picks which directDownloadNetworkType variant is used. Both success and failure
     * are reported through UnionAdTracker.init, with status 1 or 0.
     */
    public static void initSdk(Context context, String appId, boolean isVideo, boolean isContinue) {
        if (!TextUtils.isEmpty(appId)) {

            // A repeat call after success returns without touching the SDK or the tracker again.
            if (!sInit) {
                try {
                    TTAdConfig ttConfig;
                    // The two builders differ only in the directDownloadNetworkType call: the
                    // no-argument form when isContinue is true, the (4, 3) form otherwise.
                    if (isContinue) {
                        ttConfig = new TTAdConfig.Builder()
                                .appId(appId)
                                .appName(getAppName(context))
                                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                .titleBarTheme(1)//落地页主题
                                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                .debug(isVideo) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                                .directDownloadNetworkType()
                                .supportMultiProcess(false)//是否支持多进程
                                .build();
                    } else {
                        ttConfig = new TTAdConfig.Builder()
                                .appId(appId)
                                .appName(getAppName(context))
                                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                                .titleBarTheme(1)//落地页主题
                                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                                .debug(isVideo) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                                .directDownloadNetworkType(4, 3)
                                .supportMultiProcess(false)//是否支持多进程
                                .build();
                    }
                    TTAdSdk.init(context, ttConfig);
                    // Set only after init returns, so a throwing init skips this line and the
                    // catch branch reports failure with the flag still false.
                    sInit = true;
                    // The tracker hears success only once, because later calls never reach this
                    // block.
                    UnionAdTracker.init("tt", 1, "");
                    BLogger.d("UAD_LOG", "头条SDK初始化成功");
                } catch (Exception e) {
                    // Status 0 goes to the tracker with the exception message, or with an empty
                    // string when the message is null.
                    UnionAdTracker.init("tt", 0, e.getMessage() != null ? e.getMessage() : "");
                    BLogger.e("UAD_LOG", "头条SDK初始化失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests one splash ad and races it against other requests through UnionSplashAdImpl's
     * static methods. size is handed to UnionSplashAdImpl.incrementAndGet on every failure path,
     * and the caller's listener hears onError or onTimeout only when that call returns true. A
     * loaded ad reaches the listener only when getAndSetRaced(1) returns something other than 1.
     * timeout is narrowed to int for the SDK, so values above Integer.MAX_VALUE wrap.
     */
    public static void fetchSplashAd(final UnionAdSlot unionAdSlot, final UnionSplashAd.UnionSplashAdListener listener, final long timeout, final int size) {
        // Both conditions are required; a null slot or an uninitialized SDK skips the request and
        // goes to the else branch.
        if (unionAdSlot != null && sInit) {
            // Reported before the request is made, so the tracker sees the attempt even if the SDK
            // fails later.
            UnionAdTracker.realSlot(unionAdSlot, "tt");
            // The loader is bound to whatever activity UnionActivityUtils currently holds, which
            // may be null; the log below appends the result of that null check.
            final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

            //创建开屏广告请求参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(unionAdSlot.getUnitId())  //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1242, 1863)
                    .build();
            // The concatenation has no separators, so a line ends like "timeout=3000true" when
            // there is no current activity.
            BLogger.d("UAD_LOG", "tt loadSplashAd:unitId=" + adSlot.getCodeId() + "timeout=" + timeout
                    + (UnionActivityUtils.getInstance().getCurrentActivity() == null));
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                // Captured when the listener object is created, just before loadSplashAd runs, and
                // every callback passes this same value to splashTime before doing anything else.
                private long startTime = System.currentTimeMillis();

                @Override
                public void onError(int i, String s) {
                    UnionAdTracker.splashTime(startTime);
                    // SDK-side failures use code 60007 with the SDK's code and message joined by a
                    // colon; code 5 with message "x" gives "5:x".
                    UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                    BLogger.e("UAD_LOG", "请求TT开屏广告失败 " + i + " : " + s);
                    // The listener null check comes first, so with no listener incrementAndGet is
                    // never called and the shared counter state is left alone.
                    if (listener != null && UnionSplashAdImpl.incrementAndGet(size)) {
                        listener.onError(i, s);
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    UnionAdTracker.splashTime(startTime);
                    // A null ad is handled like an empty response: code 60008 goes to the tracker
                    // with the slot id and the listener gets -1.
                    if (ad == null) {
                        UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                        BLogger.e("UAD_LOG", "请求TT开屏广告无返回数据");
                        if (listener != null && UnionSplashAdImpl.incrementAndGet(size)) {
                            listener.onError(-1, "请求TT开屏广告无返回数据");
                        }
                        return;
                    }
                    // Copies the slot's app info, web info, cpm, wf_sort, wf_switch and unit id
                    // into the AdInfo, so later reports for this ad can be matched to this slot.
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ad);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWf_sort(unionAdSlot.getWf_sort());
                    adInfo.setWf_switch(unionAdSlot.getWf_switch());
                    adInfo.setUnitId(unionAdSlot.getUnitId());
                    UnionSplashAdImpl splashAd = new UnionSplashAdImpl(ad, adInfo);

                    // Fill is reported before the race check, so a dropped ad still has a fill
                    // report followed by a drop report for the same AdInfo.
                    UnionAdTracker.fill(adInfo);
                    // Any return other than 1 delivers the ad; a return of 1 sends it to
                    // UnionAdTracker.drop instead, and the listener never sees it.
                    if (UnionSplashAdImpl.getAndSetRaced(1) != 1) {
                        if (listener != null) {
                            listener.onLoad(splashAd);
                        }
                        BLogger.d("UAD_LOG", "请求TT开屏广告成功 cpm=" + splashAd.getAdInfo().getCpm());
                    } else {
                        UnionAdTracker.drop(adInfo);
                        BLogger.d("UAD_LOG", "请求TT开屏广告丢弃 cpm=" + splashAd.getAdInfo().getCpm());
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout is not sent to the error tracker; only splashTime and the log
                    // record it.
                    UnionAdTracker.splashTime(startTime);
                    if (listener != null && UnionSplashAdImpl.incrementAndGet(size)) {
                        listener.onTimeout();
                    }
                    BLogger.e("UAD_LOG", "请求TT开屏广告超时 timeout = " + timeout);
                }
            }, (int) timeout);
        } else {
            // The listener always gets 60006 here, while the tracker gets 60006 if uninitialized
            // and 60001 otherwise, with slot id 0 for a null slot; an initialized SDK with a null
            // slot reports (0, 60001).
            if (listener != null) {
                listener.onError(60006, "请求TT开屏广告错误");
            }
            UnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            BLogger.e("UAD_LOG", "请求TT开屏广告错误60006");
        }
    }

    /**
     * Routes a feed request by slot type: 1 selects the self-rendered loadFeedAd path and any
     * other value the template path. backupListener and isBuffer are used only by the template
     * path, and adTuId becomes each AdInfo's origin in both paths.
     */
    public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final BackupListener backupListener, final String adTuId, final boolean isBuffer) {
        if (unionAdSlot != null && sInit) {
            BLogger.d("UAD_LOG", "请求TT信息流广告 adCount = " + unionAdSlot.getAdCount());
            BLogger.d("UAD_LOG", "请求TT信息流广告 unitId = " + unionAdSlot.getUnitId());
            if (unionAdSlot.getSlotType() == 1) {
                fetchNativeFeedAd(unionAdSlot, listener, adTuId);
            } else {
                fetchExpressFeedAd(unionAdSlot, listener, backupListener, adTuId, isBuffer);
            }
        } else {
            if (listener != null) {
                listener.onError(60006, "请求TT信息流广告错误");
            }
            // Uses the same code choice as the splash error branch: 60006 when uninitialized,
            // 60001 for a null slot once initialized.
            UnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            BLogger.e("UAD_LOG", "请求TT信息流广告错误 60006");
        }
    }

    /**
     * Loads template feed ads. Failures and empty results go to backupListener.onBackupList when a
     * backup listener exists and its isCallError() is false. The caller's listener hears the error
     * only when isCallError() is true or there is no backup listener. The tracker error is
     * recorded in every case.
     */
    private static void fetchExpressFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final BackupListener backupListener, final String adTuId, final boolean isBuff) {
        final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
        float adWidth = unionAdSlot.getExpressViewWidth();
        // A width of exactly 0 requests the screen width in dp instead; a 1080-pixel screen at
        // density 3 gives 360.5. The AdInfo below still records the slot's own width, which is 0
        // in that case.
        if (adWidth == 0)
            adWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看 640.f 320.f
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setExpressViewAcceptedSize(adWidth, unionAdSlot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();
        UnionAdTracker.realSlot(unionAdSlot, "tt");
        // Callbacks arrive later, so the final slot, listener and flags are captured by the
        // anonymous listener.
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (backupListener != null) {
                    if (!backupListener.isCallError()) {
                        backupListener.onBackupList("tt");
                    } else {
                        if (listener != null) {
                            listener.onError(i, s);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(i, s);
                    }
                }
                UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                BLogger.e("UAD_LOG", "请求TT信息流模版广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list follows the same backup-or-listener routing as onError, but
                // the listener gets -1 and the tracker gets 60008 with the slot id.
                if (list == null || list.size() == 0) {
                    if (backupListener != null) {
                        if (!backupListener.isCallError()) {
                            backupListener.onBackupList("tt");
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求TT信息流模版广告无返回数据");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求TT信息流模版广告无返回数据");
                        }
                    }
                    UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_LOG", "请求TT信息流模版广告无返回数据");
                    return;
                }
                // Ads are collected only when a listener exists; with no listener they are still
                // wrapped and reported as filled, then discarded.
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Each ad gets its own AdInfo built from the same slot, so three returned ads
                    // produce three fill reports and one onLoad call with three items.
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0, list.get(i));
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWf_switch(unionAdSlot.getWf_switch());
                    adInfo.setWf_sort(unionAdSlot.getWf_sort());
                    // The template feed AdInfo also carries cpm, wf_switch, wf_sort and
                    // valid_time, which the self-rendered feed path does not set.
                    adInfo.setValid_time(unionAdSlot.getValid_time());

                    // isBuff and the slot are handed to the wrapper here; the self-rendered path
                    // uses the two-argument constructor instead.
                    UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), adInfo, isBuff, unionAdSlot);
                    if (listener != null) {
                        unionFeedAds.add(unionFeedAd);
                    }
                    UnionAdTracker.fill(adInfo);
                    BLogger.d("UAD_LOG", "请求TT信息流模版广告成功 " + unionFeedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }
        });
    }

    /**
     * Loads self-rendered feed ads with no backup routing: every failure or empty result goes
     * straight to the listener, and only a 640x320 image size is requested, with no template size.
     */
    private static void fetchNativeFeedAd(final UnionAdSlot unionAdSlot, final UnionFeedAd.UnionFeedAdListener listener, final String adTuId) {
        final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(unionAdSlot.getAdCount())
                .build();
        UnionAdTracker.realSlot(unionAdSlot, "tt");
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                BLogger.e("UAD_LOG", "请求TT信息流自渲染广告失败 " + i + " : " + s);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT信息流自渲染广告无返回数据");
                    }
                    UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_LOG", "请求TT信息流自渲染广告无返回数据");
                    return;
                }
                List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // This AdInfo.parse overload takes no extra int, unlike the template path,
                    // which passes 0.
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());

                    UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), adInfo);
                    if (listener != null) {
                        unionFeedAds.add(unionFeedAd);
                    }
                    UnionAdTracker.fill(adInfo);
                    BLogger.d("UAD_LOG", "请求TT信息流自渲染广告成功 " + unionFeedAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionFeedAds);
                }
            }
        });
    }

    /**
     * Requests a single reward video and, as a side effect, forces the caller's slot ad count to
     * 1. isBuff switches error reporting to PreUnionAdTracker and suppresses the immediate show
     * report on success, while fill is always reported to UnionAdTracker. Failure routing through
     * backupListener matches the template feed path.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final BackupListener backupListener, final String adTuId, final boolean isBuff) {
        if (unionAdSlot != null && sInit) {
            // Overwrites the caller's slot, so any count set earlier on that UnionAdSlot is lost
            // after this call.
            unionAdSlot.setAdCount(1);
            BLogger.d("UAD_LOG", "请求TT激励视频广告 adCount = " + unionAdSlot.getAdCount());
            final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

            // The slot orientation maps 0 to 2 and any other value to 1 for the SDK; the reward
            // name, amount and user id are sent as empty strings or 0.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(unionAdSlot.getUnitId())
                    .setSupportDeepLink(true)
                    .setAdCount(unionAdSlot.getAdCount())
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("")
                    .setRewardAmount(0)
                    .setUserID("")
                    .setOrientation(unionAdSlot.getOrientation() == 0 ? 2 : 1)
                    .build();
            UnionAdTracker.realSlot(unionAdSlot, "tt");
            ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    if (backupListener != null) {
                        if (!backupListener.isCallError()) {
                            backupListener.onBackupList("tt");
                        } else {
                            if (listener != null) {
                                listener.onError(i, s);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(i, s);
                        }
                    }
                    // Buffered requests send their errors to PreUnionAdTracker, so these are kept
                    // apart from UnionAdTracker's error reports.
                    if (isBuff) {
                        PreUnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                    } else {
                        UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                    }
                    BLogger.e("UAD_LOG", "请求TT激励视频广告失败 " + i + " : " + s);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    // A null ad is treated as an empty result: the same backup routing as onError,
                    // then code 60008 to whichever tracker isBuff selects.
                    if (ttRewardVideoAd == null) {
                        if (backupListener != null) {
                            if (!backupListener.isCallError()) {
                                backupListener.onBackupList("tt");
                            } else {
                                if (listener != null) {
                                    listener.onError(-1, "请求TT激励视频广告无返回数据");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求TT激励视频广告无返回数据");
                            }
                        }
                        if (isBuff) {
                            PreUnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                        } else {
                            UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求TT激励视频广告无返回数据");
                        return;
                    }
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttRewardVideoAd);
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setWf_switch(unionAdSlot.getWf_switch());
                    adInfo.setWf_sort(unionAdSlot.getWf_sort());
                    adInfo.setValid_time(unionAdSlot.getValid_time());
                    // rep_time is the time since the slot's fetch start; a fetch started at 1000
                    // ms and loaded at 1350 ms gives 350. It is set only for the fill report and
                    // reset to 0 right after, so the show report carries 0.
                    adInfo.setRep_time(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                    UnionRewardAdImpl unionRewardAd = new UnionRewardAdImpl(ttRewardVideoAd, adInfo);

                    UnionAdTracker.fill(adInfo);
                    adInfo.setRep_time(0);
                    // Non-buffered loads are reported as shown as soon as they arrive; buffered
                    // ones skip this step.
                    if (!isBuff) {
                        UnionAdTracker.show(adInfo);
                    }
                    BLogger.d("UAD_LOG", "请求TT激励视频广告成功 " + unionRewardAd.toString());
                    if (listener != null) {
                        listener.onLoad(unionRewardAd);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }
            });
        } else {
            // Same code choice as the other error branches, with isBuff deciding whether
            // PreUnionAdTracker or UnionAdTracker gets the report.
            if (listener != null) {
                listener.onError(60006, "请求TT激励视频广告错误");
            }
            if (isBuff) {
                PreUnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            } else {
                UnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            }
            BLogger.e("UAD_LOG", "请求TT激励视频广告错误60006");
        }
    }

    /**
     * Follows fetchRewardAd for full-screen video, including the forced ad count of 1, isBuff
     * routing and rep_time handling. The SDK gets both an image size and a template size of
     * 1080x1920, and the logs and the empty-result message append the isBuff value.
     */
    public static void fetchFullScreenAd(final UnionAdSlot unionAdSlot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, final BackupListener backupListener, final String adTuId, final boolean isBuff) {
        if (unionAdSlot != null && sInit) {
            unionAdSlot.setAdCount(1);
            BLogger.d("UAD_LOG", "请求TT全屏视频广告 unitId = " + unionAdSlot.getUnitId() + " isBuff:" + isBuff);

            final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(unionAdSlot.getUnitId())
                    .setSupportDeepLink(true)
                    .setAdCount(unionAdSlot.getAdCount())
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(1080, 1920)
                    .setOrientation(unionAdSlot.getOrientation() == 0 ? 2 : 1)
                    .build();
            UnionAdTracker.realSlot(unionAdSlot, "tt");
            ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    if (backupListener != null) {
                        if (!backupListener.isCallError()) {
                            backupListener.onBackupList("tt");
                        } else {
                            if (listener != null) {
                                listener.onError(i, s);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(i, s);
                        }
                    }
                    // As in the reward path, only the tracker choice depends on isBuff; listener
                    // and backup routing do not.
                    if (isBuff) {
                        PreUnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                    } else {
                        UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                    }
                    BLogger.e("UAD_LOG", "请求TT全屏视频广告失败 " + i + " : " + s + " isBuff:" + isBuff);

                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    //获取全屏视频广告
                    if (ttFullScreenVideoAd == null) {
                        if (backupListener != null) {
                            if (!backupListener.isCallError()) {
                                backupListener.onBackupList("tt");
                            } else {
                                if (listener != null) {
                                    listener.onError(-1, "请求TT全屏视频广告无返回数据 isBuff:" + isBuff);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求TT全屏视频广告无返回数据 isBuff:" + isBuff);
                            }
                        }
                        if (isBuff) {
                            PreUnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                        } else {
                            UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                        }
                        BLogger.e("UAD_LOG", "请求TT全屏视频广告无返回数据 isBuff:" + isBuff);
                        return;
                    }
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttFullScreenVideoAd);
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setCpm(unionAdSlot.getCpm());
                    adInfo.setValid_time(unionAdSlot.getValid_time());
                    adInfo.setWf_switch(unionAdSlot.getWf_switch());
                    adInfo.setWf_sort(unionAdSlot.getWf_sort());
                    // Only the full-screen path sets is_fs. The reward path leaves it unset.
                    adInfo.setIs_fs("1");
                    // Same rep_time rule as the reward path: it is the elapsed time for the fill
                    // report only, and is cleared to 0 before the optional show report.
                    adInfo.setRep_time(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());
                    UnionFullScreenAdImpl unionFullScreenAd = new UnionFullScreenAdImpl(ttFullScreenVideoAd, adInfo);

                    UnionAdTracker.fill(adInfo);
                    adInfo.setRep_time(0);
                    if (!isBuff) {
                        UnionAdTracker.show(adInfo);
                    }
                    BLogger.d("UAD_LOG", "请求TT全屏视频广告成功 " + unionFullScreenAd.toString() + " isBuff:" + isBuff);
                    if (listener != null) {
                        listener.onLoad(unionFullScreenAd);
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                }
            });
        } else {
            if (listener != null) {
                listener.onError(60006, "请求TT全屏视频广告错误");
            }
            if (isBuff) {
                PreUnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            } else {
                UnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            }
            BLogger.e("UAD_LOG", "请求TT全屏视频广告错误60006 isBuff:" + isBuff);
        }
    }

    /**
     * Draw video requests split by slot type like fetchFeedAd. list serves as a cache: when
     * listener is null, loaded ads are appended to it instead of being delivered.
     */
    public static void fetchDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> list, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String adTuId) {
        if (unionAdSlot != null && sInit) {
            BLogger.d("UAD_LOG", "请求TT视频流广告 adCount = " + unionAdSlot.getAdCount());
            if (unionAdSlot.getSlotType() == 1) {
                fetchNativeDrawVideoAd(unionAdSlot, list, listener, adTuId);
            } else {
                fetchExpressDrawVideoAd(unionAdSlot, list, listener, adTuId);
            }
        } else {
            if (listener != null) {
                listener.onError(60006, "请求TT视频流广告错误");
            }
            UnionAdTracker.error(unionAdSlot == null ? 0 : unionAdSlot.getSlotId(), "tt", !sInit ? 60006 : 60001, "");
            BLogger.e("UAD_LOG", "请求TT视频流广告错误 60006");
        }
    }

    /**
     * Loads template draw ads at 1080x1920. On success each ad is reported as both filled and
     * shown at once, and goes into the listener batch or, with no listener, into cache when cache
     * is not null.
     */
    private static void fetchExpressDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> cache, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String adTuId) {
        final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                //模板广告需要设置期望个性化模板广告的大小,单位dp,代码位是否属于个性化模板广告，请在穿山甲平台查看 640.f 320.f
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(1080, 1920)
                .setAdCount(unionAdSlot.getAdCount())
                .build();

        UnionAdTracker.realSlot(unionAdSlot, "tt");
        ttAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                BLogger.e("UAD_LOG", "请求TT视频流模版广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT视频流模版广告无返回数据");
                    }
                    UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_LOG", "请求TT视频流模版广告无返回数据");
                    return;
                }
                List<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    // Passes 3 to AdInfo.parse, where the template feed and banner paths pass 0.
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 3, list.get(i));
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());

                    UnionDrawVideoAdImpl unionDrawVideoAd = new UnionDrawVideoAdImpl(list.get(i), adInfo);
                    // With both listener and cache null, the ad is still reported but kept
                    // nowhere.
                    if (listener != null) {
                        unionDrawVideoAds.add(unionDrawVideoAd);
                    } else {
                        if (cache != null) {
                            cache.add(unionDrawVideoAd);
                        }
                    }
                    UnionAdTracker.fill(adInfo);
                    UnionAdTracker.show(adInfo);
                    BLogger.d("UAD_LOG", "请求TT视频流模版广告成功 " + unionDrawVideoAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionDrawVideoAds);
                }
            }
        });
    }

    /**
     * Self-rendered counterpart of fetchExpressDrawVideoAd; its AdInfo takes only origin, app info
     * and web info from the slot, with no view size, cpm or wf fields.
     */
    private static void fetchNativeDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> cache, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String adTuId) {
        final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(unionAdSlot.getAdCount())
                .build();
        UnionAdTracker.realSlot(unionAdSlot, "tt");
        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                BLogger.e("UAD_LOG", "请求TT视频流自渲染广告失败 " + i + " : " + s);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onError(-1, "请求TT视频流自渲染广告无返回数据");
                    }
                    UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_LOG", "请求TT视频流自渲染广告无返回数据");
                    return;
                }
                List<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());

                    UnionDrawVideoAdImpl unionDrawVideoAd = new UnionDrawVideoAdImpl(list.get(i), adInfo);
                    if (listener != null) {
                        unionDrawVideoAds.add(unionDrawVideoAd);
                    } else {
                        if (cache != null) {
                            cache.add(unionDrawVideoAd);
                        }
                    }
                    UnionAdTracker.fill(adInfo);
                    // As in the template draw path, show is reported at load time, not when the ad
                    // is displayed.
                    UnionAdTracker.show(adInfo);
                    BLogger.d("UAD_LOG", "请求TT视频流自渲染广告成功 " + unionDrawVideoAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionDrawVideoAds);
                }
            }
        });
    }

    /**
     * Dereferences unionAdSlot right away, so a non-null slot is a precondition. Routing is the
     * simple kind: failures and empty results go straight to the listener.
     */
    public static void fetchExpressBannerAd(final UnionAdSlot unionAdSlot, final UnionBannerAd.UnionBannerAdListener listener, final String adTuId) {
        final TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnionActivityUtils.getInstance().getCurrentActivity());

        float adWidth = unionAdSlot.getExpressViewWidth();
        // A width of 0 is replaced by the screen width in dp, as in the template feed path; the
        // AdInfo keeps the slot's original width.
        if (adWidth == 0)
            adWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unionAdSlot.getUnitId())
                .setSupportDeepLink(true)
                .setAdCount(unionAdSlot.getAdCount())
                .setExpressViewAcceptedSize(adWidth, unionAdSlot.getExpressViewHeight())
                .setImageAcceptedSize(640, 320)
                .build();

        UnionAdTracker.realSlot(unionAdSlot, "tt");
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                UnionAdTracker.error(unionAdSlot, "tt", 60007, i + ":" + s);
                BLogger.e("UAD_LOG", "请求TT banner模版广告失败 " + i + " : " + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "请求banner模版广告无返回数据");
                    }
                    UnionAdTracker.error(unionAdSlot.getSlotId(), "tt", 60008, "");
                    BLogger.e("UAD_LOG", "请求TT banner模版广告无返回数据");
                    return;
                }
                List<UnionBannerAd> unionBannerAds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0, list.get(i));
                    adInfo.setOrigin(adTuId);
                    adInfo.setAppInfo(unionAdSlot.getAppInfo());
                    adInfo.setWebInfo(unionAdSlot.getWebInfo());
                    adInfo.setTemplate(unionAdSlot.getTemplate());
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());

                    UnionBannerAdImpl unionBannerAd = new UnionBannerAdImpl(list.get(i), adInfo);
                    // Each returned banner is set to rotate every 30000 ms before the batch is
                    // handed to the listener.
                    list.get(i).setSlideIntervalTime(30 * 1000);
                    if (listener != null) {
                        unionBannerAds.add(unionBannerAd);
                    }
                    UnionAdTracker.fill(adInfo);
                    BLogger.d("UAD_LOG", "请求banner模版广告成功 " + unionBannerAd.toString());
                }
                if (listener != null) {
                    listener.onLoad(unionBannerAds);
                }
            }
        });
    }

    /**
     * Converts the screen width in pixels to dp and adds 0.5, keeping the fraction: 1080 px at
     * density 3 gives 360.5, and 1440 px at density 3.5 gives about 411.9. A null context yields
     * 640, and a density of 0 or below is treated as 1.
     */
    private static float getScreenWidthDp(Context context) {
        if (context == null) {
            return 640;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (float) (context.getResources().getDisplayMetrics().widthPixels / (density <= 0 ? 1 : density) + 0.5);
    }

    /**
     * Records which ad led to a package download. Empty names or a null AdInfo are ignored, and
     * registering the same package again replaces the earlier AdInfo.
     */
    public static void registerInstallingApp(final String pkgName, final AdInfo adInfo) {
        if (!TextUtils.isEmpty(pkgName) && adInfo != null) {
            // Created lazily, so installFinish must allow for the map still being null.
            if (installingApps == null) {
                installingApps = new HashMap<>();
            }
            BLogger.d("UAD_LOG", "添加进TT安装监听队列 " + pkgName);
            installingApps.put(pkgName, adInfo);
        }
    }

    /**
     * Reports an install once per registration: the entry is removed before reporting, so a second
     * call for the same package finds nothing. Unregistered packages, and a map that is empty or
     * was never created, produce no report.
     */
    public static void installFinish(String packageName) {
        if (installingApps != null && installingApps.size() != 0) {
            AdInfo adInfo = installingApps.remove(packageName);
            if (adInfo != null) {
                BLogger.d("UAD_LOG", "安装TT广告事件上报 " + packageName);
                UnionAdTracker.installed(adInfo);
            }
        }
    }

}
