package com.norletor.smartid.features;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norletor.smartregionapi.IRegionService;
import com.norletor.smartregionapi.SMARTRegionManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

/**
 * Holds on/off feature switches from the Smart ID service, mirrored to a JSON file per service
 * host in the app's files directory. Listeners hear about flags that are new or whose value
 * changed.
 */
public class SmartIdFeatureCache {

    private static final String TAG = "SmartIdFeatureCache";
    private static final String CACHE_FILE_SUFFIX = "_features.json";

    private static final String CUSTOM_ID_FEATURE_CHECK_PERIOD_MINUTES = "com.norletor.id_features.check_period_minutes";

    // Smart Features expire period default
    private static final long DEFAULT_EXPIRE_PERIOD_MINUTES = TimeUnit.DAYS.toMinutes(1);

    private final HashMap<String, Boolean> featureCache = new HashMap<>();

    private final HashSet<FeatureListener> listeners = new HashSet<>();

    private Context appContext;

    private IRegionService regionManager;

    private String smartIdUrl;

    private String cacheFileName;

    private ISmartIdApi smartIdApi;

    private final long expirePeriodMs;

    private long cacheTimeStamp = 0;

    /**
     * Create feature cache and/or read it from local file
     * @param context Application context
     */
    public SmartIdFeatureCache(Context context) {
        this.appContext = context;
        // The value is in minutes. Zero or a negative value falls back to one day (1440 min =
        // 86,400,000 ms), so the period is always at least one minute. For example, 30 gives
        // 1,800,000 ms.
        long expirePeriodMinutes = Settings.Global.getLong(appContext.getContentResolver(),
                CUSTOM_ID_FEATURE_CHECK_PERIOD_MINUTES, DEFAULT_EXPIRE_PERIOD_MINUTES);
        if (expirePeriodMinutes <= 0) {
            expirePeriodMinutes = DEFAULT_EXPIRE_PERIOD_MINUTES;
        }
        expirePeriodMs = TimeUnit.MINUTES.toMillis(expirePeriodMinutes);
        Log.d(TAG, "Cahce expire period " + expirePeriodMinutes + " minutes");
        regionManager = new SMARTRegionManager(appContext);
        smartIdUrl = regionManager.getURL("id");

        // Keyed on the URL authority (host and any port), so each service host keeps its own file,
        // named "<authority>_features.json".
        cacheFileName = Uri.parse(smartIdUrl).getAuthority() + CACHE_FILE_SUFFIX;
        smartIdApi = createSmartIdAPI();

        Log.d(TAG, "Loading from " + cacheFileName);
        // The stored file's last-modified time becomes cacheTimeStamp, so a restored cache keeps
        // its age across restarts.
        String localSaved = loadCacheFromFile();
        try {
            if (tryCacheFeatures(localSaved)) {
                Log.d(TAG, "Cache time " + new Date(cacheTimeStamp));
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "Local cache is not valid: " + e.getMessage());
        }
    }

    private ISmartIdApi createSmartIdAPI() {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .build();
        // Retrofit rejects a base URL whose path does not end in "/", so construction depends on
        // the URL the region provider returns.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(smartIdUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit.create(ISmartIdApi.class);
    }

    /**
     * Subscribe to feature listener
     * @param listener New listener
     */
    public void subscribe(FeatureListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Unsubscribe from feature listener
     * @param listener Listener to remove
     */
    public void unsubscribe(FeatureListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reached from tryCacheFeatures while featureCache is locked. The lock order is featureCache,
     * then listeners. Callbacks run on the parsing thread, which is the constructor's thread or an
     * io thread. A callback may subscribe or unsubscribe, because a copy of the set is iterated.
     */
    void notifyListeners(String featureName, boolean enabled) {
        synchronized (listeners) {
            for (FeatureListener listener : new ArrayList<>(listeners)) {
                listener.onChange(featureName, enabled);
            }
        }
    }

    /**
     * Check, is cache is either empty or missing
     * @return Cache is empty
     */
    public boolean isEmpty() {
        synchronized (featureCache) {
            return featureCache.isEmpty();
        }
    }

    /**
     * Check, is cache is either empty or expired
     * @return Cache is empty or expired
     */
    public boolean isExpired() {
        // An empty cache also counts as expired.
        return getMsUntilExpiration() == 0;
    }

    /**
     * Milliseconds while we can use cache features yet
     * @return time in milliseconds
     */
    public long getMsUntilExpiration() {
        if (isEmpty()) return 0;
        synchronized (featureCache) {
            long currentTime = new Date().getTime();
            // Example: stamp 1,000,000, period 86,400,000, now 50,000,000 gives 37,400,000 ms
            // left. The result is clamped so it is never negative.
            return Math.max(cacheTimeStamp + expirePeriodMs - currentTime, 0);
        }
    }

    public long getMsExpirePeriod() {
        return expirePeriodMs;
    }

    /**
     * Pull features remotely and save it locally
     * @return Completable, complete on success, error on fail
     */
    public Completable pullFeatures() {
        // Runs on the io scheduler. The file is rewritten only when the body parses to a list. A
        // parse exception thrown in doOnSuccess surfaces as this Completable's error.
        return smartIdApi
                .getFeatures()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(body -> {
                    if (tryCacheFeatures(body)) {
                        synchronized (featureCache) {
                            cacheTimeStamp = new Date().getTime();
                        }
                        saveCacheToFile(body);
                    }
                }).doOnError(error -> Log.e(TAG, "pullFeatures: " + error.getMessage()))
                .ignoreElement();
    }

    /**
     * Get feature from cache
     * @param featureName Feature name
     * @return {@code null} in case when feature is missed, otherwise true/false feature state
     */
    public Boolean getFeatureEnabled(String featureName) {
        synchronized (featureCache) {
            return featureCache.get(featureName);
        }
    }

    /**
     * Try to parse and cache features from JSON string
     * @param featuresBody Json string
     * @return false if features were not parsed
     */
    private boolean tryCacheFeatures(String featuresBody) {
        // Merges into the cache rather than replacing it: flags absent from the new body keep
        // their old value. Parsing runs under the lock, so readers never see a half-applied
        // update.
        synchronized (featureCache) {
            List<IdFeature> features = parseFeaturesBody(featuresBody);
            if (features == null) {
                return false;
            }
            for (IdFeature feature : features) {
                Boolean currentFeatureState = featureCache.get(feature.name);
                boolean notify = false;
                if (currentFeatureState == null) {
                    notify = true;
                } else if (currentFeatureState != feature.enabled) {
                    notify = true;
                }
                // Listeners are called before the put, so during the callback getFeatureEnabled
                // still returns the previous value. The new value is only in the argument.
                if (notify) {
                    notifyListeners(feature.name, feature.enabled);
                }
                featureCache.put(feature.name, feature.enabled);
            }
            Log.d(TAG, "tryCacheFeatures: cache size is " + featureCache.size());
            return true;
        }
    }


    /**
     * Parse Json string, validate and return features list
     * @param featuresBody Json string
     * @return Null if string is not list of Smart ID Features
     */
    private List<IdFeature> parseFeaturesBody(String featuresBody) {
        // Null or empty input counts as "not parsed". "[]" parses to an empty list and counts as
        // success.
        if (TextUtils.isEmpty(featuresBody)) {
            Log.e(TAG, "parseFeaturesBody: json string is empty");
            return null;
        }
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<IdFeature>>() {}.getType();
        // Gson returns null for the JSON literal null and throws on malformed JSON.
        return gson.fromJson(featuresBody, type);
    }

    /**
     * Returns null when the file is missing or unreadable. The timestamp is set only after a full
     * read. Joining lines without separators keeps JSON valid, since raw line breaks can only sit
     * between tokens.
     */
    private String loadCacheFromFile() {
        File file = new File(appContext.getFilesDir(), cacheFileName);
        if (file.exists()) {
            try (BufferedReader fileReader = new BufferedReader(new FileReader(file))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = fileReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                cacheTimeStamp = file.lastModified();
                return stringBuilder.toString();
            } catch (Exception e) {
                Log.e(TAG, "loadCacheFromFile: " + e.toString());
            }
        } else {
            Log.w(TAG, "loadCacheFromFile: No local cache found");
        }
        return null;
    }

    /**
     * Overwrites the whole file. Its new modification time is what the next load uses as the cache
     * time.
     */
    private boolean saveCacheToFile(String body) {
        File fileToSave = new File(appContext.getFilesDir(), cacheFileName);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileToSave))) {
            byte[] bodyData = body.getBytes();
            out.write(bodyData);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveCacheToFile: " + e.toString());
            return false;
        }
    }

    private interface ISmartIdApi {
        /**
         * The leading "/" makes this path replace any path in the base URL, keeping only scheme
         * and host.
         */
        @GET("/api/feature/switch")
        Single<String> getFeatures();
    }

    public interface FeatureListener {
        void onChange(String featureName, boolean enabled);
    }
}
