// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which no registry
// serves here. Keeps the named apps of this process; the default app takes its options from the
// string resources google_app_id, google_api_key, firebase_database_url, project_id,
// gcm_defaultSenderId and google_storage_bucket, as the real library does.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<>();

    private final Context applicationContext;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.name = name;
        this.options = options;
    }

    /**
     * Returns null, as the real library does, when the resources hold no google_app_id.
     */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (APPS) {
            FirebaseApp existing = APPS.get(DEFAULT_APP_NAME);
            if (existing != null) {
                return existing;
            }
        }
        // Unlike Firebase, ga_trackingId is not read, and only a missing google_app_id gives null,
        // not an empty one.
        String applicationId = stringResource(context, "google_app_id");
        if (applicationId == null) {
            Log.i("FirebaseApp", "Default FirebaseApp failed to initialize because no default options were found.");
            return null;
        }
        return initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId(applicationId)
                .setApiKey(stringResource(context, "google_api_key"))
                .setDatabaseUrl(stringResource(context, "firebase_database_url"))
                .setProjectId(stringResource(context, "project_id"))
                .setGcmSenderId(stringResource(context, "gcm_defaultSenderId"))
                .setStorageBucket(stringResource(context, "google_storage_bucket"))
                .build());
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return initializeApp(context, options, DEFAULT_APP_NAME);
    }

    /**
     * The name is used as given, where Firebase trims it first, so " app" and "app" are two apps
     * here.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
            Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            FirebaseApp app = new FirebaseApp(applicationContext, name, options);
            APPS.put(name, app);
            return app;
        }
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (APPS) {
            return new ArrayList<>(APPS.values());
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (APPS) {
            FirebaseApp app = APPS.get(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return app;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + "}";
    }

    private static String stringResource(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }
}
