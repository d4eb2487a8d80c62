/*
 * AdManager is a single shared instance that turns ad requests for banner, draw video, feed,
 * full-screen video, reward video and splash slots into calls on per-source helper classes. The
 * source comes from the string the adx manager chooses for a slot id, or from the first entry of a
 * configured waterfall list whose remaining entries go to a backup object. Static maps keyed by
 * slot id hold ads that have already loaded. Load methods hand out buffered ads first, and refill
 * callbacks append to the same list objects. Video requests take their source from a 50-entry list
 * kept per slot in getCacheSource. Delayed preload and splash work is posted to a main-thread
 * Handler.
 */
package com.lannevel.union.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.model.AdSetting;
import com.lannevel.adx.sdk.model.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.backup.BackupListener;
import com.lannevel.union.sdk.backup.FeedAdBackup;
import com.lannevel.union.sdk.backup.FullScreenVideoAdBackup;
import com.lannevel.union.sdk.backup.RewardVideoAdBackup;
import com.lannevel.union.sdk.backup.WaterFullScreenVideoAdBackup;
import com.lannevel.union.sdk.backup.WaterfullFeedAdBackup;
import com.lannevel.union.sdk.backup.WaterfullRewardVideoAdBackup;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.KSHelper;
import com.lannevel.union.sdk.helper.LiquidHelper;
import com.lannevel.union.sdk.helper.SSPHelper;
import com.lannevel.union.sdk.helper.SigmobHelper;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.lannevel.union.sdk.model.UnionSplashAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements UnionAdManager. Callers reach the shared instance through get(), so the cache maps
 * below and the source lists in cacheRewardSource are shared by every request in the process.
 */
public class AdManager implements UnionAdManager {

    /**
     * Feed ads buffered per slot id. Refill callbacks from loadFeedAd and preloadFeedWf fill the
     * list. loadFeedAd takes one ad at a time from its head, and isFeedWfCanShow hands out the
     * whole list at once and then removes the entry.
     */
    private static Map<Long, List<UnionFeedAd>> cacheFeedAd = new ConcurrentHashMap<>();
    /**
     * Banner ads buffered per slot id. loadBannerAd creates an empty list on first use and its
     * refill listener appends to that same list.
     */
    private static Map<Long, List<UnionBannerAd>> cacheBannerAd = new ConcurrentHashMap<>();
    /**
     * Draw video ads buffered per slot id. loadDrawVideoAd passes the list into fetchDrawVideoAd,
     * and from there to the helper that fills it.
     */
    private static Map<Long, List<UnionDrawVideoAd>> cacheDrawVideoAd = new ConcurrentHashMap<>();
    /**
     * Reward video ads per slot id, filled only by the success callback in preLoadWfVideoAd.
     * hasRewardBuff drops the entry when its head is no longer valid, and isWfCanShow drops it
     * after handing the head out.
     */
    private static Map<Long, List<UnionRewardVideoAd>> cacheRewardVideoAd = new ConcurrentHashMap<>();
    /**
     * Full-screen video ads per slot id, kept the same way as cacheRewardVideoAd, with hasFullBuff
     * and isWfCanShow doing the removal.
     */
    private static Map<Long, List<UnionFullScreenVideoAd>> cacheFullVideoAd = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so the runnables posted by preLoadWfVideoAd and loadWfSplashAd run
     * on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the JVM creates instance when Holder is first initialised, which happens on
     * the first get() call. That creation is lazy and happens once.
     */
    static class Holder {

        private static AdManager instance = new AdManager();

        private Holder() {
        }
    }

    /**
     * Per slot id, a batch of AdTypeInfo values that getCacheSource builds in advance and then
     * uses up from the front, one entry per video request.
     */
    private Map<Long, List<AdTypeInfo>> cacheRewardSource = new HashMap<>();

    public static AdManager get() {
        return Holder.instance;
    }

    /**
     * Only the "tt" and "gdt" sources lead to a request. Any other chosen source returns without
     * calling adListener. A null slot reports onError with -1.
     */
    public void fetchBannerAd(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener adListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "Banner广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "Banner广告请求配置为空");
            }
            return;
        }

        // A source is chosen on every call, so two calls for the same slot may go to different
        // helpers.
        String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        BLogger.d("UAD_LOG", "choose source=" + source);

        UnionAdTracker.slot(slot, source);

        if ("tt".equalsIgnoreCase(source)) {
            // Sets appId and unitId on the caller's slot object before the helper reads it, so the
            // slot keeps these values after the call.
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TTHelper.fetchExpressBannerAd(slot, adListener, "");
        } else if ("gdt".equalsIgnoreCase(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GDTHelper.fetchExpressBannerAd(slot, adListener, null, "");
        }

    }

    /**
     * 从缓存取banner广告，缓存不足时补充缓存
     */
    @Override
    public UnionBannerAd loadBannerAd(final UnionAdSlot slot) {

        // A null slot gives null. Otherwise the call returns the head of the slot's banner buffer,
        // or null when the buffer is empty.
        if (slot == null) {
            BLogger.e("UAD_LOG", "banner广告请求配置为空 ");
            return null;
        }

        // Creates the list before any fetch so the refill listener below has a list to append to.
        // On the very first call the result is null and a fetch starts.
        if (!cacheBannerAd.containsKey(slot.getSlotId())) {
            List<UnionBannerAd> buff = new ArrayList<>();
            cacheBannerAd.put(slot.getSlotId(), buff);
        }

        if (cacheBannerAd.containsKey(slot.getSlotId())) {
            final List<UnionBannerAd> buff = cacheBannerAd.get(slot.getSlotId());
            UnionBannerAd result = null;
            if (buff != null && buff.size() > 0) {
                // Takes the oldest buffered ad, so ads come out in the order they were added.
                result = buff.remove(0);
                BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + buff.size());
            }

            //缓存个数不足时，缓存
            if (buff.size() < 2) {
                // Refill threshold is counted after the removal. With 2 buffered, one is returned,
                // 1 is left and a fetch starts. With 3 buffered, 2 are left and no fetch starts.
                // The ad returned never comes from this fetch.
                fetchBannerAd(slot, new UnionBannerAd.UnionBannerAdListener() {

                    @Override
                    public void onError(int i, String s) {
                        BLogger.e("UAD_LOG", "缓存banner广告失败 " + i + " : " + s);
                    }

                    @Override
                    public void onLoad(List<UnionBannerAd> list) {
                        if (buff != null) {
                            // Appends into the captured list, which is the same object stored in
                            // cacheBannerAd, so the next loadBannerAd sees the new ads.
                            buff.addAll(list);
                            BLogger.e("UAD_LOG", "缓存banner广告成功 size = " + buff.size());
                        }
                    }

                });

            }

            return result;
        }

        return null;
    }

    @Override
    public void loadDrawVideoAd(final UnionAdSlot slot, final UnionDrawVideoAd.UnionDrawVideoAdListener adListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "视频流广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "视频流广告请求配置为空 ");
            }
            return;
        }

        // Creates the empty list so fetchDrawVideoAd gets a non-null buffer for this slot.
        if (!cacheDrawVideoAd.containsKey(slot.getSlotId())) {
            List<UnionDrawVideoAd> buff = new ArrayList<>();
            cacheDrawVideoAd.put(slot.getSlotId(), buff);
        }

        List<UnionDrawVideoAd> result = new ArrayList<>();

        if (cacheDrawVideoAd.containsKey(slot.getSlotId())) {
            List<UnionDrawVideoAd> buff = cacheDrawVideoAd.get(slot.getSlotId());
            if (buff != null && buff.size() > 0 && adListener != null) {
                // Takes the smaller of buffer size and adCount. Buffer 5 with adCount 3 returns 3
                // ads and leaves 2, and 2 < 3 then starts a refill.
                int resultSize = buff.size() > slot.getAdCount() ? slot.getAdCount() : buff.size();
                for (int i = 0; i < resultSize; i++) {
                    result.add(buff.remove(0));
                }
                adListener.onLoad(result);
                BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + result.size());
            }

            if (buff.size() < slot.getAdCount()) {
                // Passes the caller's listener along with the buffer, so the helper receives both
                // the list to fill and adListener.
                fetchDrawVideoAd(slot, buff, adListener);
            }

            // Runs after the refill has been started. An empty buffer therefore both starts a
            // fetch and reports onError to the caller.
            if (result.size() == 0 && adListener != null) {
                adListener.onError(-1, "当前小视频广告缓存队列为空");
            }

        } else {
            if (adListener != null) {
                adListener.onError(-1, "视频流广告请求配置为空 ");
            }
        }
    }

    @Override
    public void loadDrawVideoAdAsync(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener adListener) {
        fetchDrawVideoAd(slot, null, adListener);
    }

    @Override
    public UnionFeedAd loadFeedAd(final UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流广告请求配置为空 ");
            return null;
        }

        if (!cacheFeedAd.containsKey(slot.getSlotId())) {
            List<UnionFeedAd> buff = new ArrayList<>();
            cacheFeedAd.put(slot.getSlotId(), buff);
        }

        if (cacheFeedAd.containsKey(slot.getSlotId())) {
            final List<UnionFeedAd> buff = cacheFeedAd.get(slot.getSlotId());
            UnionFeedAd result = null;
            if (buff != null && buff.size() > 0) {
                result = buff.remove(0);
                BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + buff.size());
            }

            //缓存个数不足时，缓存
            if (buff.size() < 2) {
                final UnionFeedAd.UnionFeedAdListener adListener = new UnionFeedAd.UnionFeedAdListener() {

                    @Override
                    public void onError(int i, String s) {
                        BLogger.e("UAD_LOG", "缓存信息流广告失败 " + i + " : " + s);
                    }

                    @Override
                    public void onLoad(List<UnionFeedAd> list) {
                        if (buff != null) {
                            buff.addAll(list);
                            BLogger.e("UAD_LOG", "缓存信息流广告成功 size = " + buff.size());

                        }
                    }
                };

                // The backup gets the same refill listener, so ads it loads are appended to the
                // same buffer.
                FeedAdBackup backupListener = new FeedAdBackup(slot, adListener);
                String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
                // Resolves the unit id for the chosen source before fetchFeedAd, which only sets
                // it itself on the gdt branch's appId.
                slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
                fetchFeedAd(slot, source, adListener, backupListener, false);

            }
            return result;
        }

        return null;

    }

    /**
     * 异步调用，在回调中拿广告
     */
    @Override
    public void loadFeedAdAsync(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener adListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "信息流广告请求配置为空");
            }
            return;
        }

        //是否瀑布流
        List<AdSetting.Data.As.Wf.So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        boolean isWf = wfList != null &&
                wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi());

        BLogger.e("UAD_LOG", "命中信息流瀑布流isWf：" + isWf);

        if (isWf) {
            //使用缓存
            boolean canShow = isFeedWfCanShow(slot, adListener, false);
            BLogger.e("UAD_LOG", "使用瀑布流缓存加载信息流canShow： " + canShow);
            if (canShow) return;
        }
        // Set after a cache miss as well, so the slot carries "1" whenever waterfall config
        // exists, even though this request uses the normal source choice.
        slot.setWf_switch(isWf ? "1" : "0");

        FeedAdBackup backupListener = new FeedAdBackup(slot, adListener);
        String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
        // isWf is false here, so helpers treat this as a regular request whatever the
        // configuration says.
        fetchFeedAd(slot, source, adListener, backupListener, false);

    }

    @Override
    public void loadFullScreenVideoAd(final UnionAdSlot slot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "全屏视频广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "全屏视频广告请求配置为空");
            }
            return;
        }

        AdTypeInfo adTypeInfo = getCacheSource(slot.getSlotId());

        FullScreenVideoAdBackup backupListener = new FullScreenVideoAdBackup(slot, adTypeInfo.getSource(), adListener);
        fetchFullScreenVideoAd(slot, adTypeInfo, adListener, backupListener, false);

    }

    /**
     * Builds a batch of 50 choices when the slot has no list or an empty one, then pops the head.
     * The first call builds 50 and returns entry 0, leaving 49. The 51st call finds the list empty
     * and builds a new batch. Any exception, or a null head, falls back to a single
     * chooseAdTypeInfo call.
     */
    private AdTypeInfo getCacheSource(long slotId) {
        AdTypeInfo result;
        try {
            if (cacheRewardSource.size() == 0 ||
                    !cacheRewardSource.containsKey(slotId) ||
                    cacheRewardSource.get(slotId) == null ||
                    cacheRewardSource.get(slotId).size() == 0) {
                BLogger.d("UAD_LOG", "create cacheRewardSource");
                List<AdTypeInfo> sourceList = new ArrayList<>();
                // Each chooseAdTypeInfo call is made now, so the choices for the next 50 requests
                // of this slot are fixed at build time.
                for (int i = 0; i < 50; i++) {
                    AdTypeInfo adTypeInfo = AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slotId);
                    BLogger.d("UAD_LOG", "sourceList=" + adTypeInfo.getSource() + " videoAdType=" + adTypeInfo.getVideoAdType() + " UnitId=" + adTypeInfo.getUnitId());
                    sourceList.add(adTypeInfo);
                }
                cacheRewardSource.put(slotId, sourceList);
            }
            result = null;
            if (cacheRewardSource.size() > 0 &&
                    cacheRewardSource.get(slotId) != null &&
                    cacheRewardSource.get(slotId).size() > 0 &&
                    cacheRewardSource.get(slotId).get(0) != null) {
                result = cacheRewardSource.get(slotId).get(0);

                //下一个广告源为ymb/mvt/upy时提前预加载
                if(cacheRewardSource.get(slotId).size() > 1 ){
                    // Index 1 is the entry that will be returned on the next call. When it is ymb,
                    // mvt or upy, YomobHelper.preloadAd runs one request early.
                    AdTypeInfo data = cacheRewardSource.get(slotId).get(1);
                    if(data != null && ("ymb".equalsIgnoreCase(data.getSource()) || "mvt".equalsIgnoreCase(data.getSource()) || "upy".equalsIgnoreCase(data.getSource()))){
                        BLogger.d("UAD_LOG", "preloadAd ymb");
                        YomobHelper.preloadAd();
                    }
                }

                // Removes the entry just returned, so the next call gets what was at index 1.
                cacheRewardSource.get(slotId).remove(result);
                BLogger.d("UAD_LOG", "choose source2=" + result.getSource()
                        + " cacheRewardSource.size=" + cacheRewardSource.get(slotId).size());
            }

            if (result == null) {
                result = AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slotId);
            }

        } catch (Exception e) {
            // Exceptions while building or reading the batch are swallowed and replaced by a
            // direct choice, so callers always get the result of some chooseAdTypeInfo call.
            result = AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slotId);
        }

        return result;
    }

    @Override
    public void loadRewardVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener adListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "激励视频广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "激励视频广告请求配置为空");
            }
            return;
        }

        if (slot.isUseLiquidOnly()) {
            LiquidHelper.fetchRewardAd(slot, "adx", adListener, null, "", false);
            return;
        }

        AdTypeInfo adTypeInfo = getCacheSource(slot.getSlotId());

        RewardVideoAdBackup backupListener = new RewardVideoAdBackup(slot, adTypeInfo.getSource(), adListener);
        fetchRewardVideoAd(slot, adTypeInfo, adListener, backupListener, false);

    }

    @Override
    public void loadUnionVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "视频广告请求配置为空 ");
            if (rewardListener != null) {
                rewardListener.onError(-1, "视频广告请求配置为空");
            }
            if (fullListener != null) {
                fullListener.onError(-1, "视频广告请求配置为空");
            }
            return;
        }

        // When the switch is off, isWf stays false and the cache maps are not consulted at all.
        boolean waterfullEnable = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
        BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + waterfullEnable);

        boolean isWf = false;
        if(waterfullEnable) {
            List<AdSetting.Data.As.Wf.So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
            isWf = (wfList != null &&
                    wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi())) ;
            if(isWf){
                //有缓存 走缓存逻辑
                boolean isCache = isWfCanShow(slot, rewardListener, fullListener, false);

                if(isCache) {
                    BLogger.e("UAD_LOG", "使用瀑布流缓存加载成功 ");
                    return;
                }
            }
        }

        AdTypeInfo adTypeInfo = getCacheSource(slot.getSlotId());
        // Set only after a cache miss. A hit has already set "1" inside isWfCanShow.
        slot.setWf_switch(isWf ? "1" :"0");

        // A "fs" video type sends the request to fullListener. Any other value, including null,
        // goes to the reward path.
        if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_LOG", "请求全屏视频 ");

            FullScreenVideoAdBackup backupListener = new FullScreenVideoAdBackup(slot, adTypeInfo.getSource(), fullListener);
            fetchFullScreenVideoAd(slot, adTypeInfo, fullListener, backupListener, false);

        } else {
            BLogger.e("UAD_LOG", "请求激励视频 ");

            RewardVideoAdBackup backupListener = new RewardVideoAdBackup(slot, adTypeInfo.getSource(), rewardListener);
            fetchRewardVideoAd(slot, adTypeInfo, rewardListener, backupListener, false);
        }
    }

    /**
     * 预加载瀑布流视频广告 *
     */
    public void preLoadWfVideoAd(long delayTime,List<Long> sidBuff) {
        // A negative delay is clamped: -500 becomes 0, so the pass is posted for immediate
        // execution.
        long realTime = delayTime>=0?delayTime:0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The switch is read when the runnable runs, not when it is posted, so turning it
                // off before the delay ends cancels the pass.
                boolean waterfullEnable = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
                BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + waterfullEnable);
                if(!waterfullEnable){
                    return;
                }

                //没有获取到传进来的广告位，去配置里取
                final List<Long> finalSidBuff;
                // A null or empty argument falls back to the slot id list from config.
                if(sidBuff!=null && sidBuff.size() != 0){
                    finalSidBuff = sidBuff;
                } else {
                    finalSidBuff = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
                }

                boolean isFinalSid = finalSidBuff !=null && finalSidBuff.size() != 0;
                if(isFinalSid){
                    BLogger.d("UAD_LOG", "sidBuff 需要缓存的大小："+finalSidBuff.size());
                    for (int i = 0; i < finalSidBuff.size(); i++) {
                        // adCount 1 is set for the preload slot. This is the slot the callbacks
                        // below use as their cache key.
                        UnionAdSlot slot = new UnionAdSlot.Builder()
                                .setSlotId(finalSidBuff.get(i))
                                .setAdCount(1)
                                .build();
                        // Short-circuits: hasRewardBuff is only checked when there is no valid
                        // full-screen ad. Either check may drop an expired list as a side effect.
                        boolean isCache = hasFullBuff(slot) || hasRewardBuff(slot);
                        BLogger.d("UAD_LOG", "是否已经存在缓存："+isCache);
                        if(isCache){
                            continue;
                        }
                        List<AdSetting.Data.As.Wf.So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
                        boolean isWf = (wfList != null &&
                                wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi())) ;
                        if(isWf) {
                            // Copies the list because fetchWfRewardVideoAd removes the head. The
                            // removal happens on the copy, and wfList stays as getWfSoList
                            // returned it.
                            List<AdSetting.Data.As.Wf.So> wfSoList = new ArrayList<>();
                            for (int j = 0; j < wfList.size(); j++) {
                                wfSoList.add(wfList.get(j));
                            }
                            BLogger.d("UAD_LOG", "wfList.size= " + wfList.size());
                            // Passes true so helpers and backups treat the request as a waterfall
                            // preload. The ad lands in the cache instead of reaching a caller.
                            fetchWfRewardVideoAd(slot, wfSoList, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                                        @Override
                                        public void onError(int i, String s) {
                                            BLogger.e("UAD_LOG", "缓存激励视频失败: " + String.valueOf(s));
                                        }

                                        @Override
                                        public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                                            try {
                                                BLogger.e("UAD_LOG", "缓存激励视频成功 cpm=" + unionRewardVideoAd.getCpm());
                                                // Appends to the slot's existing list or creates
                                                // one. isWfCanShow later uses only the head and then
                                                // drops the whole list.
                                                if (cacheRewardVideoAd.containsKey(slot.getSlotId())) {
                                                    List<UnionRewardVideoAd> buff = cacheRewardVideoAd.get(slot.getSlotId());
                                                    buff.add(unionRewardVideoAd);
                                                } else {
                                                    List<UnionRewardVideoAd> buff = new ArrayList<>();
                                                    buff.add(unionRewardVideoAd);
                                                    cacheRewardVideoAd.put(slot.getSlotId(), buff);
                                                }

                                                BLogger.d("UAD_LOG", "瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + cacheRewardVideoAd.get(slot.getSlotId()).size());
                                            } catch (Exception e) {
                                                BLogger.e("UAD_LOG", "激励视频缓存异常: " + e.getMessage());
                                            }

                                        }
                                    }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                                        @Override
                                        public void onError(int i, String s) {
                                            BLogger.e("UAD_LOG", "缓存全屏视频失败: " + String.valueOf(s));
                                        }

                                        @Override
                                        public void onLoad(UnionFullScreenVideoAd videoAd) {
                                            try {
                                                BLogger.e("UAD_LOG", "缓存全屏视频成功 cpm=" + videoAd.getCpm());
                                                if (cacheFullVideoAd.containsKey(slot.getSlotId())) {
                                                    List<UnionFullScreenVideoAd> buff = cacheFullVideoAd.get(slot.getSlotId());
                                                    buff.add(videoAd);
                                                } else {
                                                    List<UnionFullScreenVideoAd> buff = new ArrayList<>();
                                                    buff.add(videoAd);
                                                    cacheFullVideoAd.put(slot.getSlotId(), buff);
                                                }

                                                BLogger.d("UAD_LOG", "瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + cacheFullVideoAd.get(slot.getSlotId()).size());
                                                BLogger.d("UAD_LOG", "wfSoList.size= " + wfList.size());
                                            } catch (Exception e) {
                                                BLogger.e("UAD_LOG", "全屏视频缓存异常: " + e.getMessage());
                                            }

                                        }
                                    },
                                    true
                            );
                        }
                    }
                }
            }
        }, realTime);
    }

    @Override
    public void preloadFeedWf(UnionAdSlot slot) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流瀑布流缓存slot为空");
            return;
        }
        BLogger.d("UAD_LOG", "开始预加载信息流瀑布流");
        //预加载信息流瀑布流
        List<AdSetting.Data.As.Wf.So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
        boolean isWf = (wfList != null &&
                wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi()));
        if (isWf) {
            // Local copy, so removing the head below does not touch the list returned by
            // getWfSoList.
            List<AdSetting.Data.As.Wf.So> wfSoList = new ArrayList<>();
            for (int j = 0; j < wfList.size(); j++) {
                wfSoList.add(wfList.get(j));
            }
            BLogger.d("UAD_LOG", "信息流wfList.size=" + wfSoList.size());
            if (!cacheFeedAd.containsKey(slot.getSlotId())) {
                List<UnionFeedAd> buff = new ArrayList<>();
                cacheFeedAd.put(slot.getSlotId(), buff);
            }

            if (cacheFeedAd.containsKey(slot.getSlotId())) {
                final List<UnionFeedAd> buff = cacheFeedAd.get(slot.getSlotId());
                // Any buffered ad, including ones left by loadFeedAd refills, stops the preload.
                if (buff != null && buff.size() > 0) {
                    BLogger.d("UAD_LOG", "已存在信息流瀑布流缓存");
                    return;
                }

                final UnionFeedAd.UnionFeedAdListener adListener = new UnionFeedAd.UnionFeedAdListener() {

                    @Override
                    public void onError(int i, String s) {
                        BLogger.e("UAD_LOG", "缓存信息流广告失败 " + i + " : " + s);
                    }

                    @Override
                    public void onLoad(List<UnionFeedAd> list) {
                        if (buff != null) {
                            buff.addAll(list);
                            BLogger.d("UAD_LOG", "缓存瀑布流信息流广告成功 size = " + buff.size());
                        }
                    }
                };
                WaterfullFeedAdBackup backup = new WaterfullFeedAdBackup(slot, wfSoList, adListener,true);

                // The waterfall values are read from index 0 before that entry is removed.
                // wfSoList then holds only the lower entries for fallback.
                AdTypeInfo adTypeInfo = getWfAdTypeInfo(wfSoList);
                wfSoList.remove(0);
                slot.setWf_switch("1" );
                String source = adTypeInfo.getSource();
                String unitId = adTypeInfo.getUnitId();
                // Copies the entry's cpm, sort position and valid time onto the slot before
                // fetching, so the helper and tracker see the waterfall values.
                slot.setCpm(adTypeInfo.getCpm());
                slot.setWf_sort(""+adTypeInfo.getWf_sort());
                slot.setValid_time(adTypeInfo.getValid_time());
                slot.setUnitId(unitId);
                // isWf true is passed, unlike the non-waterfall feed paths, which pass false.
                fetchFeedAd(slot, source, adListener, backup, true);
            }

        }

    }

    /**
     * 判断信息流瀑布流是否已有缓存
     */
    private boolean hasFeedBuff(UnionAdSlot slot) {
        return cacheFeedAd.size() > 0 && cacheFeedAd.containsKey(slot.getSlotId()) &&
                cacheFeedAd.get(slot.getSlotId()) != null &&
                cacheFeedAd.get(slot.getSlotId()).size() > 0;
    }

    /**
     * 判断激励视频是否已经有缓存了 *
     */
    private boolean hasRewardBuff(UnionAdSlot slot) {
        if (cacheRewardVideoAd.size() > 0 && cacheRewardVideoAd.containsKey(slot.getSlotId()) &&
                cacheRewardVideoAd.get(slot.getSlotId()) != null &&
                cacheRewardVideoAd.get(slot.getSlotId()).size() > 0) {
            if (cacheRewardVideoAd.get(slot.getSlotId()).get(0).isValid()) {
                return true;
            } else {
                UnionAdTracker.adCacheTimeout(cacheRewardVideoAd.get(slot.getSlotId()).get(0).getAdInfo());
                cacheRewardVideoAd.remove(slot.getSlotId());
                return false;
            }
        }
        return false;
    }

    /**
     * 判断全屏视频是否已经有缓存了 *
     */
    private boolean hasFullBuff(UnionAdSlot slot) {
        if (cacheFullVideoAd.size() > 0 && cacheFullVideoAd.containsKey(slot.getSlotId()) &&
                cacheFullVideoAd.get(slot.getSlotId()) != null &&
                cacheFullVideoAd.get(slot.getSlotId()).size() > 0) {
            if (cacheFullVideoAd.get(slot.getSlotId()).get(0).isValid()) {
                return true;
            } else {
                UnionAdTracker.adCacheTimeout(cacheFullVideoAd.get(slot.getSlotId()).get(0).getAdInfo());
                cacheFullVideoAd.remove(slot.getSlotId());
                return false;
            }
        }
        return false;
    }

    /**
     * Liquid-only slots go to LiquidHelper without a backup. An "adx" source tries LiquidHelper
     * first and falls back to TTHelper. Every other source, including null, goes straight to
     * TTHelper with the tt unit id.
     */
    private void fetchDrawVideoAd(final UnionAdSlot slot, final List<UnionDrawVideoAd> buff, final UnionDrawVideoAd.UnionDrawVideoAdListener adListener) {

        if (slot == null) {
            BLogger.e("UAD_LOG", "视频流广告请求配置为空");
            if (adListener != null) {
                adListener.onError(-1, "视频流广告请求配置为空");
            }
            return;
        }

        if (slot.isUseLiquidOnly()) {
            LiquidHelper.fetchDrawVideoAd(slot, buff, adListener, null);
            return;
        }

        String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
        UnionAdTracker.slot(slot, source);

        if ("adx".equalsIgnoreCase(source)) {
            //查到的第一优先级是adx，使用liquid的sdk；若失败，再使用ADN的sdk，如果此时ADN也失败；则直接返回错误
            //第一优先级，请求adx的广告
            LiquidHelper.fetchDrawVideoAd(slot, buff, adListener, new BackupListener() {
                @Override
                public void onBackup(String backUpSdkName, String reason) {

                    // Switches the shared slot to the tt unit id and adCount 1 before the fallback
                    // request. The caller's slot keeps these values afterwards.
                    BLogger.d("UAD_LOG", "Draw视频流广告位 " + slot.getSlotId() + " 用 " + backUpSdkName + " 补余");
                    //LIQUID请求失败，切换穿山甲
                    slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
                    slot.setAdCount(1);
                    TTHelper.fetchDrawVideoAd(slot, buff, adListener, reason);
                }

                // The other BackupListener hooks do nothing here. isCallError returns false.
                @Override
                public void setAdxBackupSdkList(List<String> backupSdkNameList, UnionRewardVideoAd ad) {

                }

                @Override
                public void onBackupList(String reason) {
                }

                @Override
                public void onAdxBackup(String reason) {
                }

                @Override
                public boolean isCallError() {
                    return false;
                }

            });
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            TTHelper.fetchDrawVideoAd(slot, buff, adListener, "");
        }
    }

    /**
     * Routes a feed request by the source passed in. "adx" goes to LiquidHelper, "gdt" to
     * GDTHelper, "ssp" to SSPHelper, and anything else, including a null source, to TTHelper.
     * Liquid-only slots ignore the source and the backup.
     */
    private void fetchFeedAd(final UnionAdSlot slot, String source, final UnionFeedAd.UnionFeedAdListener adListener,
                             BackupListener backupListener, boolean isWf) {
        if (slot == null) {
            BLogger.e("UAD_LOG", "信息流广告请求配置为空 ");
            if (adListener != null) {
                adListener.onError(-1, "信息流广告请求配置为空");
            }
            return;
        }

        if (slot.isUseLiquidOnly()) {
            LiquidHelper.fetchFeedAd(slot, adListener, null);
            return;
        }

        BLogger.d("UAD_LOG", "choose source=" + source);

        UnionAdTracker.slot(slot, source);

        if ("adx".equalsIgnoreCase(source)) {
            // An adCount of 0 is replaced by the fetch count configured for the slot. A non-zero
            // count from the caller is kept.
            if (slot.getAdCount() == 0) {
                slot.setAdCount(AdTool.getAdTool().getAdxManager().getFetchCount(slot.getSlotId()));
            }
            LiquidHelper.fetchFeedAd(slot, adListener, backupListener);
        } else if ("gdt".equalsIgnoreCase(source)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            int type = slot.getSlotType();

            // Slot type 1 uses the plain feed request. Every other type uses the express variant,
            // which also receives isWf.
            if (type == 1) {
                GDTHelper.fetchFeedAd(slot, adListener, backupListener, "");
            } else {
                GDTHelper.fetchExpressFeedAd(slot, adListener, backupListener, "", isWf);
            }
        } else if ("ssp".equalsIgnoreCase(source)) {
            SSPHelper.fetchFeedAd(slot, adListener, backupListener, "");
        } else {
            TTHelper.fetchFeedAd(slot, adListener, backupListener, "", isWf);
        }
    }

    /**
     * 请求全屏视频广告 *
     */
    private void fetchFullScreenVideoAd(UnionAdSlot slot, AdTypeInfo adTypeInfo, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener adListener,
                                        BackupListener backupListener, boolean isWf) {
        String source = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();

        /**
         * wf 相关参数*
         */
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(""+adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        slot.setIs_fs("1");
        /** 埋点参数*/
        slot.setStartFetchTime(System.currentTimeMillis());

        UnionAdTracker.slot(slot, source);

        if ("gdt".equalsIgnoreCase(source)) {

            // Only the gdt branch sets the appId. The other branches use whatever appId the slot
            // already carries.
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GDTHelper.fetchFullScreenAd(slot, adListener, backupListener, "", isWf);
        } else if ("ks".equalsIgnoreCase(source)) {

            slot.setUnitId(unitId);
            KSHelper.fetchFullScreenAd(slot, adListener, backupListener, "", isWf);
        } else if ("smb".equalsIgnoreCase(source)) {

            slot.setUnitId(unitId);
            SigmobHelper.fetchFullScreenAd(slot, adListener, backupListener, "", isWf);
        } else if ("ymb".equalsIgnoreCase(source) || "mvt".equalsIgnoreCase(source) || "upy".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            YomobHelper.fetchFullScreenAd(slot, source, adListener, backupListener, "",isWf);
        } else {
            slot.setUnitId(unitId);
            TTHelper.fetchFullScreenAd(slot, adListener, backupListener, "", isWf);
        }

    }

    /**
     * Copies the waterfall values and start time onto the slot, then dispatches by source. "adx"
     * and "ctest" go to LiquidHelper with the source string, named sources go to their helpers,
     * and anything else goes to TTHelper.
     */
    private void fetchRewardVideoAd(final UnionAdSlot slot, AdTypeInfo adTypeInfo, final UnionRewardVideoAd.UnionRewardVideoAdListener adListener,
                                    BackupListener backUpListener, boolean isWf) {

        String source = adTypeInfo.getSource();
        String unitId = adTypeInfo.getUnitId();

        /**
         * wf 相关参数*
         */
        slot.setCpm(adTypeInfo.getCpm());
        slot.setWf_sort(""+adTypeInfo.getWf_sort());
        slot.setValid_time(adTypeInfo.getValid_time());
        /** 埋点参数*/
        slot.setStartFetchTime(System.currentTimeMillis());

        UnionAdTracker.slot(slot, source);
        // The liquid branch does not set unitId from adTypeInfo. It passes the slot as it stands.
        if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {

            LiquidHelper.fetchRewardAd(slot, source, adListener, backUpListener, "", isWf);
        } else if ("gdt".equalsIgnoreCase(source)) {

            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(unitId);
            GDTHelper.fetchRewardAd(slot, adListener, backUpListener, "", isWf);
        } else if ("ssp".equalsIgnoreCase(source)) {

            slot.setUnitId(unitId);
            SSPHelper.fetchRewardVideoAd(slot, adListener, backUpListener, "");
        } else if ("ks".equalsIgnoreCase(source)) {

            slot.setUnitId(unitId);
            KSHelper.fetchRewardAd(slot, adListener, backUpListener, "", isWf);
        } else if ("ymb".equalsIgnoreCase(source) || "mvt".equalsIgnoreCase(source) || "upy".equalsIgnoreCase(source)) {
            slot.setUnitId(unitId);
            YomobHelper.fetchRewardAd(slot, source, adListener, backUpListener, "",false);
        } else if ("smb".equalsIgnoreCase(source)) {

            slot.setUnitId(unitId);
            SigmobHelper.fetchRewardAd(slot, adListener, backUpListener, "", isWf);
        } else {
            slot.setUnitId(unitId);
            TTHelper.fetchRewardAd(slot, adListener, backUpListener, "", isWf);
        }
    }

    /**
     * 按瀑布流列表首项请求视频广告，列表余下部分用于补余 *
     */
    private void fetchWfRewardVideoAd(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> wfList,
                                      UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener,
                                      UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener, boolean isWf) {
        AdTypeInfo adTypeInfo = getWfAdTypeInfo(wfList);
        wfList.remove(0);
        slot.setWf_switch("1");
        // The entry's video ad type decides the ad kind: "fs" requests full-screen with
        // fullListener, anything else requests reward with rewardListener.
        if ("fs".equalsIgnoreCase(adTypeInfo.getVideoAdType())) {
            BLogger.e("UAD_LOG", "请求瀑布流全屏视频 ");
            fetchFullScreenVideoAd(slot, adTypeInfo, fullListener,
                    new WaterFullScreenVideoAdBackup(slot, wfList, fullListener, isWf), isWf);
        } else {
            WaterfullRewardVideoAdBackup backupListener = new WaterfullRewardVideoAdBackup(slot, wfList, rewardListener, isWf);
            BLogger.e("UAD_LOG", "请求瀑布流激励视频 ");
            fetchRewardVideoAd(slot, adTypeInfo, rewardListener, backupListener, isWf);
        }
    }

    /**
     * Serves a cached waterfall video when isWf is false, checking reward first (only with a
     * reward listener) and full-screen second. It copies the cached ad's cache time, sort and cpm
     * onto the slot, sets adCount 1, hands the head to the listener and drops the slot's list.
     */
    private boolean isWfCanShow(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener, boolean isWf) {
        if (hasRewardBuff(slot) && rewardListener != null && !isWf) {
            BLogger.e("UAD_LOG", "读取瀑布流缓存激励视频内容 cpm= " + cacheRewardVideoAd.get(slot.getSlotId()).get(0).getCpm() + "cacheTime="
                    + cacheRewardVideoAd.get(slot.getSlotId()).get(0).getCacheTime() + "wfSort=" + cacheRewardVideoAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCache_time(cacheRewardVideoAd.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(cacheRewardVideoAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(cacheRewardVideoAd.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + cacheRewardVideoAd.get(slot.getSlotId()).get(0).source());
            // Reward ads from "adx" or "ctest" get no show event here. Cached full-screen ads
            // below always get one.
            if (!"adx".equals(cacheRewardVideoAd.get(slot.getSlotId()).get(0).source())
                    && !"ctest".equals(cacheRewardVideoAd.get(slot.getSlotId()).get(0).source())) {
                UnionAdTracker.show(cacheRewardVideoAd.get(slot.getSlotId()).get(0).getAdInfo());
            }
            rewardListener.onLoad(cacheRewardVideoAd.get(slot.getSlotId()).get(0));
            // Removes the whole list after onLoad. Any further ads appended behind the head for
            // this slot are discarded with it.
            cacheRewardVideoAd.remove(slot.getSlotId());
            return true;
        } else if (hasFullBuff(slot) && fullListener != null && !isWf) {
            BLogger.e("UAD_LOG", "读取瀑布流缓存全屏视频内容 cpm= " + cacheFullVideoAd.get(slot.getSlotId()).get(0).getCpm() + "cacheTime="
                    + cacheFullVideoAd.get(slot.getSlotId()).get(0).getCacheTime() + "wfSort=" + cacheFullVideoAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCache_time(cacheFullVideoAd.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(cacheFullVideoAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(cacheFullVideoAd.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            UnionAdTracker.show(cacheFullVideoAd.get(slot.getSlotId()).get(0).getAdInfo());
            fullListener.onLoad(cacheFullVideoAd.get(slot.getSlotId()).get(0));
            cacheFullVideoAd.remove(slot.getSlotId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands the entire buffered feed list to adListener in one onLoad call and then removes the
     * map entry. A show event is reported only for the head ad.
     */
    private boolean isFeedWfCanShow(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener adListener, boolean isWf) {
        if (hasFeedBuff(slot) && adListener != null && !isWf) {
            BLogger.e("UAD_LOG", "读取瀑布流缓存信息流内容 cpm= " + cacheFeedAd.get(slot.getSlotId()).get(0).getCpm() + "cacheTime="
                    + cacheFeedAd.get(slot.getSlotId()).get(0).getCacheTime() + "wfSort=" + cacheFeedAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCache_time(cacheFeedAd.get(slot.getSlotId()).get(0).getCacheTime());
            slot.setWf_switch("1");
            slot.setWf_sort(cacheFeedAd.get(slot.getSlotId()).get(0).getWfSort());
            slot.setCpm(cacheFeedAd.get(slot.getSlotId()).get(0).getCpm());
            slot.setAdCount(1);
            BLogger.d("UAD_LOG", "ad_show_source=" + cacheFeedAd.get(slot.getSlotId()).get(0).source());
            UnionAdTracker.show(cacheFeedAd.get(slot.getSlotId()).get(0).getAdInfo());
            adListener.onLoad(cacheFeedAd.get(slot.getSlotId()));
            cacheFeedAd.remove(slot.getSlotId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the first waterfall entry into an AdTypeInfo: getSi becomes the unit id, getId the
     * source, getVat the video ad type, and getCpm, getPos and getVt the cpm, sort position and
     * valid time. It throws IndexOutOfBoundsException on an empty list.
     */
    private AdTypeInfo getWfAdTypeInfo(List<AdSetting.Data.As.Wf.So> wfList){
        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setUnitId(wfList.get(0).getSi());
        adTypeInfo.setSource(wfList.get(0).getId());
        adTypeInfo.setVideoAdType(wfList.get(0).getVat());
        adTypeInfo.setCpm(wfList.get(0).getCpm());
        adTypeInfo.setWf_sort(wfList.get(0).getPos());
        adTypeInfo.setValid_time(wfList.get(0).getVt());
        BLogger.d("UAD_LOG", "choose source=" + adTypeInfo.getSource());
        BLogger.d("UAD_LOG", "choose source cpm=" + adTypeInfo.getCpm());

        return adTypeInfo;
    }

    /**
     * Starts one splash request per waterfall entry after one initReqRace call. Entries 0 and 1
     * are posted at once, and every later entry after 1000 ms. With 4 entries, entries 0 and 1
     * start immediately and entries 2 and 3 together a second later.
     */
    private void loadWfSplashAd(UnionAdSlot adSlot, UnionSplashAd.UnionSplashAdListener adListener, long tolerateTime, List<AdSetting.Data.As.Wf.So> wfList) {
        try {

            adSlot.setWf_switch("1");
            UnionAdTracker.slot(adSlot, "");
            UnionSplashAdImpl.initReqRace();
            for (int i = 0; i < wfList.size(); i++) {
                int delayTime = i > 1 ? 1000 : 0;
                int finalI = i;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String source = wfList.get(finalI).getId();
                        // Each entry gets its own slot, built from the caller's ids, so the
                        // concurrent requests do not overwrite each other's unit id or cpm.
                        UnionAdSlot slot = new UnionAdSlot();
                        slot.setUnitId(adSlot.getUnitId());
                        slot.setAppId(adSlot.getAppId());
                        slot.setSlotId(adSlot.getSlotId());
                        try {
                            slot.setUnitId(wfList.get(finalI).getSi());
                            // A cpm that does not parse as an int throws here. Sort position and
                            // waterfall flag are then left unset, while the unit id set on the
                            // line before stays.
                            slot.setCpm(Integer.parseInt(wfList.get(finalI).getCpm()));
                            slot.setWf_switch("1");
                            slot.setWf_sort(""+ wfList.get(finalI).getPos());
                            slot.setSlotId(adSlot.getSlotId());
                        } catch (Exception e) {
                            //ignore
                        }
                        // "tt" entries go to TTHelper. Every other source goes to GDTHelper. Both
                        // receive the total list size as their count.
                        if ("tt".equalsIgnoreCase(source)) {
                            TTHelper.fetchSplashAd(slot, adListener, tolerateTime, wfList.size());
                        } else {
                            GDTHelper.fetchSplashAd(slot, adListener, tolerateTime, wfList.size());
                        }
                    }
                }, delayTime);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void loadSplashAd(final UnionAdSlot adSlot, final UnionSplashAd.UnionSplashAdListener adListener, long tolerateTime) {
        if (adSlot == null) {
            BLogger.e("UAD_LOG", "开屏广告请求配置为空");
            if (adListener != null) {
                adListener.onError(-1, "开屏广告请求配置为空");
            }
            return;
        }

        final List<AdSetting.Data.As.Wf.So> wfList = AdTool.getAdTool().getAdxManager().getWfSoList(adSlot.getSlotId());

        boolean isWf = (wfList != null &&
                wfList.size() != 0 && !TextUtils.isEmpty(wfList.get(0).getSi()));
        if (isWf) {
            BLogger.d("UAD_LOG", "开屏使用瀑布流策略");
            loadWfSplashAd(adSlot, adListener, tolerateTime, wfList);
            return;
        }

        if (adSlot.isUseLiquidOnly()) {
            LiquidHelper.fetchSplashAd(adSlot, adListener, tolerateTime, 1);
            return;
        }

        String source = AdTool.getAdTool().getAdxManager().chooseAdSource(adSlot.getSlotId());
        UnionAdTracker.slot(adSlot, source);

        if ("gdt".equalsIgnoreCase(source)) {

            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GDTHelper.fetchSplashAd(adSlot, adListener, tolerateTime, 1);
        } else {

            // The race is reset before the two requests that share it. In the waterfall path,
            // loadWfSplashAd does the same reset once.
            UnionSplashAdImpl.initReqRace();
            LiquidHelper.fetchSplashAd(adSlot, adListener, tolerateTime, 2);
            // The unit id is switched to tt's only after the LiquidHelper call, so the TTHelper
            // call gets the tt unit id on the same slot object.
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TTHelper.fetchSplashAd(adSlot, adListener, tolerateTime, 2);
        }
    }

}
