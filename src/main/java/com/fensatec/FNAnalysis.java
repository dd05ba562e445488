/*
 * Collects gameplay analytics. It forwards goods, growth and activity logs and player lifecycle
 * events to report missions, and sends ad events to a list of registered providers. Providers are
 * added either directly or through factories, which are only invoked when addProviderFromFactory()
 * runs, and every added provider is also registered as a plugin on the owning context.
 * onLoadingComplete() turns the recorded launch time into a load duration, which later register
 * and login calls report.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNDataMissions;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAnalysis {
    private static String Tag = FNAnalysis.class.getSimpleName();
    protected FNContext fnCtx;
    protected Context appCtx;
    //-----------provider
    protected List<IAnalysisProvider> providers = new ArrayList<IAnalysisProvider>();
    ///-----------date
    public long gameLaunchTime = 0; //游戏进程启动时刻
    public long gameStartTime = 0;
    public long appLoadDuration = 0; //游戏进程启动到entertainment页面耗时
    public long lastResumeTime = 0; //最后一次调用onResume的事件
    public long lastPauseTime = 0; //最后一次调用onPause的事件

    public FNAnalysis(FNContext fnCtx0) {
        this.fnCtx = fnCtx0;
        this.appCtx = fnCtx0.getApplicationContext();
    }

    /**
     * 玩家商品获得消耗日志
     *
     * @param event 商品获得消耗日志 json格式
     */
    public void reportGoodsBehavior(JSONObject event) {
        // Adds the event type to the caller's JSON object in place before reporting it. A
        // JSONException is only printed.
        try {
            event.put("event_type", "goods");
            FNMissions.reportActivityBehavior(event, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家成长日志
     *
     * @param event 玩家成长日志 json格式
     */
    public void reportGrowthBehavior(JSONObject event) {
        // Like reportGoodsBehavior, this tags the caller's object in place; the two differ only in
        // the tag value.
        try {
            event.put("event_type", "growth");
            FNMissions.reportActivityBehavior(event, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 玩家活动日志
     *
     * @param event 自定义活动日志 json格式
     */
    public void reportActivityBehavior(JSONObject event) {
        // The event is sent as given, with no event_type added.
        FNMissions.reportActivityBehavior(event, "/stats/report/game_activity");
    }


    //-------------事件派发---------------

    //Provider 相关
    Set<IAnalysisProviderFactory> analysisProviderFactories = new HashSet();

    /**
     * The factories are held in a HashSet, so adding the same factory twice keeps one entry. No
     * provider is created until addProviderFromFactory() runs.
     */
    public void addAnalysisFactory(IAnalysisProviderFactory afactory) {
        analysisProviderFactories.add(afactory);
    }

    /**
     * Each call asks every registered factory for a provider again. Null results are skipped, and
     * non-null ones go through addAnalysisProvider.
     */
    public void addProviderFromFactory() {
        Iterator<IAnalysisProviderFactory> iterator = analysisProviderFactories.iterator();
        while (iterator.hasNext()) {
            IAnalysisProviderFactory factory = iterator.next();
            IAnalysisProvider provider = factory.create(this.fnCtx);
            if (provider != null) {
                addAnalysisProvider(provider);
            }
        }
    }

    /**
     * The list skips a provider already present (compared by equals), but addPlugin on the context
     * runs on every call, duplicates included.
     */
    public void addAnalysisProvider(IAnalysisProvider provider) {
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
        this.fnCtx.addPlugin(provider);
    }

    public interface IProviderHandler {
        void handleProvider(IAnalysisProvider provider);
    }

    public interface IAnalysisProviderFactory {
        IAnalysisProvider create(FNContext fnCtx);
    }

    public void forEachProviders(IProviderHandler handler) {
        // The index loop re-reads size() on each pass, so providers added by a handler during the
        // loop are also visited rather than causing a ConcurrentModificationException.
        for (int i = 0; i < providers.size(); i++) {
            IAnalysisProvider provider = providers.get(i);
            handler.handleProvider(provider);
        }
    }

    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        //首次启动耗时统计
        long now = new Date().getTime();
        // A launch time of 0 means it was never recorded. Only loads under 60 seconds update the
        // duration: a launch at 0 and completion at 45,000 ms stores 45000, while completion at
        // 70,000 ms leaves the previous value, which is 0 if never set.
        if ((gameLaunchTime != 0) && ((now - gameLaunchTime) < 60 * 1000)) { //60S不计算进入时长
            appLoadDuration = now - gameLaunchTime;
            Log.d("FNAnalysis", "game loading duration: " + appLoadDuration + "ms");
        }
    }

    /**
     * 玩家注册
     *
     * @param openId openId
     * @param userId userId
     */
    public void onPlayerRegister(String openId, String userId) {
        Log.d(Tag, "onPlayerRegister(" + openId + ", " + userId + ")");
        // Reports whatever duration onLoadingComplete() stored, or 0 if it never recorded one.
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);         //加载耗时上报CGI
    }

    /**
     * 玩家登录
     *
     * @param openId    openId
     * @param uid       uid
     * @param loginType 登陆渠道 FN_CONST.FN_LOGIN_TYPE_xxx
     */
    public void onPlayerLogin(String openId, String uid,int area_id,int server_id, int loginType) {
        Log.d(Tag, "onPlayerLogin(" + openId + ", " + uid + ", " + loginType + ")");
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);             //加载耗时上报CGI
        if (FNUtils.IsOverseas(null)) {             //overseas special use
            FNDataMissions.addOpenIdReportMission(uid, "", "", openId);
        }
        FNMissions.addPlayerUIDReportMission(uid, area_id,server_id,false);
    }

    /**
     * Same as the five-argument login, except the education flag is passed through instead of
     * false.
     */
    public void onPlayerLogin(String openId, String uid,int area_id,int server_id, int loginType, boolean isEdu) {
        Log.d(Tag, "onPlayerLogin(" + openId + ", " + uid + ", " + loginType + ")");
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);            //加载耗时上报CGI
        if (FNUtils.IsOverseas(null)) {             //overseas special use
            FNDataMissions.addOpenIdReportMission(uid, "", "", openId);
        }
        FNMissions.addPlayerUIDReportMission(uid, area_id,server_id,isEdu);
    }

    /**
     * 玩家升级
     *
     * @param level 等级num
     */
    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp(" + level + ")");
        FNMissions.addPlayerLevelReportMission(level);
    }

    /**
     * 玩家登出
     */
    public void onPlayerLogout() {
        Log.d("FNAnalysis", "onPlayerLogout()");
    }

    /**
     * 广告相关
     */
    public void onADVideoButtonShow(String adId) {
        Log.d(Tag, "onADVideoButtonShow()");
        // Providers are notified before the mission report is queued. The play start and play
        // complete events below go only to providers.
        forEachProviders((provider) -> {
            provider.onADVideoButtonShow(adId);
        });
        FNMissions.addAdVideoButtonShowReportMission(adId);
    }


    /**
     * 播放视频广告
     */
    public void onADVideoPlayStart(String adId, String adType) {
        Log.d(Tag, "onADVideoPlayStart()");
        forEachProviders((provider) -> {
            provider.onADVideoPlayStart(adId, adType);
        });
    }

    /**
     * 播放视频广告完成
     */
    public void onADVideoPlayComplete(String adId, String adType) {
        Log.d(Tag, "onADVideoPlayComplete()");
        forEachProviders((provider) -> {
            provider.onADVideoPlayComplete(adId, adType);
        });
    }

}
