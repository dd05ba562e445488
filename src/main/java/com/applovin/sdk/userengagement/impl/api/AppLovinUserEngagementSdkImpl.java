/*
 * Central singleton that builds the SDK's components, passes itself to each so they can reach one
 * another through its getters, and fronts preference storage through its get, put and remove
 * overloads. Construction records whether this is the first session by flipping a stored flag.
 * Startup then runs in order. onInitialize stores the key and remote settings, then queues a
 * license check on the main thread. Its completion callback sends a session lifecycle event on the
 * network thread. Only that event's result marks the SDK initialized and flushes the task
 * manager's pending tasks.
 */
package com.applovin.sdk.userengagement.impl.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.sdk.userengagement.AppLovinUserEngagementSdk;
import com.applovin.sdk.userengagement.UserEngagementSdkSettings;
import com.applovin.sdk.userengagement.UserProfile;
import com.applovin.sdk.userengagement.impl.license.LicenseVerifier;
import com.applovin.sdk.userengagement.impl.license.LicenseVerifier.LicenseCheckCallback;
import com.applovin.sdk.userengagement.impl.license.LicenseVerifier.LicenseResponse;
import com.applovin.sdk.userengagement.impl.request.RequestManager;
import com.applovin.sdk.userengagement.impl.CommunicatorSubscriber;
import com.applovin.sdk.userengagement.impl.HttpRequestPublisher;
import com.applovin.sdk.userengagement.impl.Logger;
import com.applovin.sdk.userengagement.impl.Setting;
import com.applovin.sdk.userengagement.impl.SettingsManager;
import com.applovin.sdk.userengagement.impl.SharedPreferencesManager;
import com.applovin.sdk.userengagement.impl.TrackLifecycleEventTask;
import com.applovin.sdk.userengagement.impl.TaskManager;
import com.applovin.sdk.userengagement.impl.TaskManager.ExecutionThread;
import com.applovin.sdk.userengagement.impl.UserEngagementKey;
import com.applovin.sdk.userengagement.impl.UserProfileManager;
import com.applovin.sdk.userengagement.impl.UserEngagementUtils;

import java.util.List;

import org.json.JSONObject;

public class AppLovinUserEngagementSdkImpl
        extends AppLovinUserEngagementSdk
        implements LicenseCheckCallback
{
    /**
     * Created lazily by getInstance while holding lock, then reused for the rest of the process.
     */
    private static AppLovinUserEngagementSdkImpl instance;
    private static final Object                  lock = new Object();
    private final TaskManager              taskManager;
    private final UserProfileManager       userProfileManager;
    private final EventServiceImpl         eventService;
    private final OfferServiceImpl         offerService;
    private final SharedPreferencesManager storageManager;
    private final RequestManager           requestManager;
    private final CommunicatorSubscriber   subscriber;
    private final HttpRequestPublisher     publisher;
    private final SettingsManager          settingsManager;
    private final Context                  applicationContext;
    private final Logger            logger;
    /**
     * License outcome passed to onCheckLicenseCompletion; null until that callback runs.
     */
    private       LicenseResponse          result;
    /**
     * Set by onInitialize; null before then, which toString prints as null.
     */
    private       String                   sdkKey;
    private       UserEngagementSdkSettingsImpl  settings;
    /**
     * Becomes true only inside the lifecycle event callback, after the license check has
     * completed.
     */
    private boolean initialized;
    /**
     * Captured once at construction; decides whether the completion callback sends first_session
     * or session_start.
     */
    private boolean firstSession;

    private AppLovinUserEngagementSdkImpl(final UserEngagementSdkSettings settings, Context context)
    {
        // Keeps the application context so the singleton does not hold on to the caller's context,
        // such as an Activity, for its whole lifetime.
        applicationContext = context.getApplicationContext();
        this.settings = (UserEngagementSdkSettingsImpl) settings;
        // Setup reads stored preferences on the calling thread
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        // The components are built before the first-session check below. That check runs through
        // get and put, which delegate to storageManager, so storageManager must already exist.
        logger = new Logger(this);
        settingsManager = new SettingsManager(this);
        storageManager = new SharedPreferencesManager(this);
        taskManager = new TaskManager(this);
        requestManager = new RequestManager(this);
        userProfileManager = new UserProfileManager(this);
        eventService = new EventServiceImpl(this);
        offerService = new OfferServiceImpl(this);

        // The flag defaults to true when absent, so a fresh install takes this branch. Writing
        // false right away sends later launches of the process to the else branch.
        if (get(UserEngagementKey.isFirstSession,true))
        {
            logger.debug("AppLovinUserEngagementSdk", "Initializing SDK in first session");
            put(UserEngagementKey.isFirstSession, false);
            firstSession = true;
        }
        else
        {
            logger.debug("AppLovinUserEngagementSdk", "Initializing SDK for non first session");
            firstSession = false;
        }

        publisher = new HttpRequestPublisher(this, context);
        subscriber = new CommunicatorSubscriber(this, context);

        // Restores the thread policy saved above once the last preference-reading step is done.
        StrictMode.setThreadPolicy(old);
    }

    /**
     * The first call builds the instance, creating default settings from context when settings is
     * null. Later calls ignore context and only swap in non-null settings, so the constructor runs
     * only once.
     */
    public static AppLovinUserEngagementSdk getInstance(UserEngagementSdkSettings settings, Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                if (settings == null)
                    settings = UserEngagementSdkSettings.create(context);

                instance = new AppLovinUserEngagementSdkImpl(settings, context);
            }
            else if (settings != null)
            {
                // This cast assumes a UserEngagementSdkSettingsImpl; any other
                // UserEngagementSdkSettings type throws ClassCastException.
                instance.settings = (UserEngagementSdkSettingsImpl) settings;
            }
        }

        return instance;
    }

    public static String getVersion()
    {
        return UserEngagementUtils.getSdkVersion();
    }

    public void clear(SharedPreferences settings)
    {
        storageManager.clearAll(settings);
    }

    public <T> T get(Setting<T> setting)
    {
        return settingsManager.getSetting(setting);
    }

    public <T> T get(UserEngagementKey<T> key)
    {
        // Same as the two-argument form with a null default.
        return get(key, null);
    }

    public <T> T get(UserEngagementKey<T> key, T defaultValue)
    {
        return storageManager.readKeyValue(key, defaultValue);
    }

    public <T> T get(UserEngagementKey<T> key, T defaultValue, SharedPreferences settings)
    {
        return storageManager.readKeyValueWithPreferences(key, defaultValue, settings);
    }

    /**
     * Delegates to the static SharedPreferencesManager.readValue, so no instance state is used.
     */
    public <T> T get(String key, T defaultValue, Class clazz, SharedPreferences preferences)
    {
        return SharedPreferencesManager.readValue(key, defaultValue, clazz, preferences);
    }

    public Context getApplicationContext()
    {
        return applicationContext;
    }

    public List<String> getAsList(Setting<String> setting)
    {
        return settingsManager.getSettingList(setting);
    }

    @Override
    public EventServiceImpl getEventService()
    {
        return eventService;
    }

    public Logger getLogger()
    {
        return logger;
    }

    @Override
    public OfferServiceImpl getOfferService()
    {
        return offerService;
    }

    public HttpRequestPublisher getPublisher()
    {
        return publisher;
    }

    public RequestManager getRequestManager()
    {
        return requestManager;
    }

    public LicenseResponse getResult()
    {
        return result;
    }

    public String getSdkKey()
    {
        return sdkKey;
    }

    @Override
    public UserEngagementSdkSettings getSettings()
    {
        return settings;
    }

    public SettingsManager getSettingsManager()
    {
        return settingsManager;
    }

    public CommunicatorSubscriber getSubscriber()
    {
        return subscriber;
    }

    public TaskManager getTaskManager()
    {
        return taskManager;
    }

    @Override
    public UserProfile getUserProfile()
    {
        return userProfileManager.getProfile();
    }

    public UserProfileManager getUserProfileManager()
    {
        return userProfileManager;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public void onCheckLicenseCompletion(LicenseResponse result)
    {
        // The result is stored for getResult and is not examined here; the session event below is
        // sent whatever the license outcome.
        this.result = result;
        String event;
        if (firstSession)
        {
            event = "first_session";
        }
        else
        {
            event = "session_start";
        }

        // Only when this event's callback fires does the SDK count as initialized and release
        // pending tasks, so deferred work waits on the session event.
        taskManager.submit(new TrackLifecycleEventTask(event, this, true, new TrackLifecycleEventTask.ResultCallback()
        {
            @Override
            public void onResult(JSONObject result)
            {
                initialized = true;
                taskManager.flushPendingTasks();
            }
        }), ExecutionThread.NETWORK);
    }

    public void onInitialize(String sdkKey, final JSONObject settings)
    {
        // The remote settings are applied and persisted before the license check is queued, so
        // they are already in place when that task runs.
        this.sdkKey = sdkKey;
        settingsManager.applyRemoteSettings(settings);
        settingsManager.persistSettings();
        // Missing lsc or psp fields fall back to empty strings and are passed to the verifier
        // unchanged.
        String lsc = JsonUtils.getString(settings, "lsc", "");
        String psp = JsonUtils.getString(settings, "psp", "");

        // This instance is passed twice: once as a constructor argument, and once as the
        // LicenseCheckCallback whose onCheckLicenseCompletion continues startup.
        taskManager.submit(new LicenseVerifier(lsc, psp, this, this), com.applovin.sdk.userengagement.impl.TaskManager.ExecutionThread.MAIN);
    }

    public <T> void put(UserEngagementKey<T> key, T value)
    {
        storageManager.writeKeyValueDefault(key, value);
    }

    public <T> void put(UserEngagementKey<T> key, T value, SharedPreferences settings)
    {
        storageManager.writeKeyValueWithPreferences(key, value, settings);
    }

    public <T> void put(String key, T value, android.content.SharedPreferences.Editor edit)
    {
        storageManager.writeValueWithEditor(key, value, edit);
    }

    public <T> void put(String key, T value, SharedPreferences settings)
    {
        storageManager.writeValueWithPreferences(key, value, settings);
    }

    public <T> void remove(UserEngagementKey<T> key)
    {
        storageManager.removeKey(key);
    }

    public void remove(String key, SharedPreferences settings)
    {
        storageManager.removeValueWithPreferences(key, settings);
    }

    @Override
    public String toString()
    {
        return "AppLovinUserEngagementSdk{sdkKey='" + getSdkKey() + "', initialized=" + isInitialized() + ", firstSession=" + firstSession + "}";
    }
}
