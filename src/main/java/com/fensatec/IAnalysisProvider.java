package com.fensatec;

/**
 * An analytics provider that FNAnalysis hands each ad video event to. Providers are also plugins
 * of FNContext.
 */
public interface IAnalysisProvider {
    void onADVideoButtonShow(String adId);

    void onADVideoPlayStart(String adId, String adType);

    void onADVideoPlayComplete(String adId, String adType);
}
