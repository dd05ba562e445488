package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fensatec.midplat.core.MidPlat;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The game's process-wide context: it gets the application when the application is created, and
 * then creates the analysis, which it hands on to its callers (Unity).
 */
public class FNContext {
    private static FNContext instance;

    private Application application;
    private FNAnalysis analysis;
    final List<IAnalysisProvider> plugins = new ArrayList<>();

    public static synchronized FNContext getInstance() {
        if (instance == null) {
            instance = new FNContext();
        }
        return instance;
    }

    /**
     * The launch time is taken here, at application create, for FNAnalysis.onLoadingComplete.
     */
    public void onLifecycleApplicationCreate(Application app) {
        application = app;
        analysis = new FNAnalysis(this);
        analysis.gameLaunchTime = new Date().getTime();
        MidPlat.onApplicationCreate(app);
    }

    public Context getApplicationContext() {
        return application;
    }

    /**
     * The running Unity activity, or null before it is created.
     */
    public Activity getGameActivity() {
        return UnityPlayer.currentActivity;
    }

    public FNAnalysis getAnalysis() {
        return analysis;
    }

    public void addPlugin(IAnalysisProvider provider) {
        synchronized (plugins) {
            if (!plugins.contains(provider)) {
                plugins.add(provider);
            }
        }
    }
}
