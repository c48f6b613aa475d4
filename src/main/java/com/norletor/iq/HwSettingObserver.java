/*
 * Keeps a cached, typed copy of one setting that a content provider exposes at a URI, and reads,
 * writes and watches it. register attaches to a Context's ContentResolver, registers for provider
 * change notifications only when a listener is already set, and loads the value at once. Each load
 * queries the "value" column, decodes it with the codec and records the load time in mAge.
 * getValue reloads lazily under the age rule in isReloadNecessary. setValue writes only when the
 * new value differs, either through an AndroidSettings.Wrapper or a ContentResolver update, and
 * then notifies the listener.
 */
package com.norletor.iq;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class HwSettingObserver<T> extends ContentObserver {
    private final HwSettingCodec<T> mCodec;
    private final Uri mUri;
    /**
     * True only when registerContentObserver was called, so unregister does not unregister an
     * observer that was never added.
     */
    private boolean mRegistered = false;
    /**
     * A non-null context means registered. mResolver is taken from it, and both are cleared
     * together in unregister.
     */
    private Context mContext = null;
    private ContentResolver mResolver = null;
    /**
     * When set, writes go through this wrapper instead of resolver.update on mUri.
     */
    private AndroidSettings.Wrapper mAndroidSettings = null;

    @FunctionalInterface
    public interface OnHwSettingChange<V> {
        void onHwSettingChange(HwSettingObserver<V> settings, V value);
    }

    private OnHwSettingChange<T> mListener;
    private T mDefault = null;
    private T mValue = null;
    /**
     * Time in milliseconds of the last successful load or set. Long.MIN_VALUE means not loaded,
     * which also covers a reload that found no data.
     */
    private long mAge = Long.MIN_VALUE;
    /**
     * A value of 0 or less means load once and never reload by age.
     */
    private long mMaxAge = -1;

    public final LogWrapper Log = new LogWrapper();


    // Constructors

    public HwSettingObserver(Uri uri, HwSettingCodec<T> codec, OnHwSettingChange<T> listener) {
        // The handler on the main looper makes change notifications run onChange on the main
        // thread.
        super(new Handler(Looper.getMainLooper()));
        this.mUri = uri;
        this.mCodec = codec;
        this.mListener = listener;
    }

    public HwSettingObserver(String uriAuthority, String uriPathSegments, HwSettingCodec<T> codec, OnHwSettingChange<T> listener) {
        this(new Uri.Builder().scheme("content").authority(uriAuthority).appendEncodedPath(uriPathSegments).build(), codec, listener);
    }

    public HwSettingObserver(String uriAuthority, String uriPathSegments, HwSettingCodec<T> codec) {
        this(uriAuthority, uriPathSegments, codec, null);
    }

    public HwSettingObserver(Uri uri, HwSettingCodec<T> codec) {
        this(uri, codec, null);
    }

    // Configuration but returning self for chaining

    public HwSettingObserver<T> withChangeListener(OnHwSettingChange<T> newListener) {
        this.mListener = newListener;
        return this;
    }

    public HwSettingObserver<T> withDefault(T defaultValue) {
        this.mDefault = defaultValue;
        return this;
    }

    public HwSettingObserver<T> withLogTag(String logTag) {
        Log.withTag(logTag);
        return this;
    }

    public HwSettingObserver<T> withLogPrefix(String logPrefix) {
        Log.withPrefix(logPrefix);
        return this;
    }

    public HwSettingObserver<T> withMinLogLevel(int minLevel) {
        Log.withMinLogLevel(minLevel);
        return this;
    }

    public HwSettingObserver<T> withMaxAge(long maxAgeMs) {
        this.mMaxAge = maxAgeMs;
        return this;
    }

    public HwSettingObserver<T> withAndroidSettings(AndroidSettings.Wrapper androidSettings) {
        this.mAndroidSettings = androidSettings;
        return this;
    }

    // Reload

    public boolean isReloadNecessary() {
        // Uses wall-clock milliseconds.
        return isReloadNecessary(System.currentTimeMillis());
    }

    /**
     * Example with mMaxAge 500 and a load at time 1000: at 1499 the age is 499, which is under
     * 500, so no reload; at 1500 a reload is due. A value that has never loaded always needs a
     * load.
     */
    public boolean isReloadNecessary(long currentTime) {
        long age;
        if (mAge < 0) {
            // never loaded
            return true;
        } else if (mMaxAge > 0) {
            // periodic reload
            age = currentTime - mAge;
            return !(age < mMaxAge);
        } else {
            // single load at startup
            return false;
        }
    }

    /**
     * Reads only the first row's "value" column. It returns null for a missing cursor, no rows, a
     * missing column or a null cell, and closes the cursor in every case.
     */
    private String reload(ContentResolver resolver) {
        String raw = null;
        String colName = "value";
        String[] projection = {"name", colName};
        Log.d("reload: querying: " + mUri);
        Cursor cursor = resolver.query(mUri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int colIndex = cursor.getColumnIndex(colName);
                    if (colIndex >= 0) {
                        raw = cursor.getString(colIndex);
                        if (raw == null) {
                            Log.w("reload: column [value] at index [%d] returned null", colIndex);
                        } else {
                            Log.d("reload: column [value] at index [%d] returned [%s]", colIndex, raw);
                        }
                    } else {
                        Log.e("reload: no column [value] defined for %s", mUri);
                    }
                } else {
                    Log.w("reload: cursor returned no results for %s", mUri);
                }
            } finally {
                cursor.close();
            }
        } else {
            Log.w("reload: no cursor returned for %s", mUri);
        }
        return raw;
    }

    public HwSettingObserver<T> reload() {
        // When not registered there is nothing to query, so this acts like a read that found no
        // data.
        String newRaw = mResolver != null ? reload(mResolver) : null;
        if (mResolver == null) {
            Log.w("reload: not registered: %s", mUri);
        }
        // Clearing the age before decoding means a failed read, or a decode that throws, leaves
        // the setting marked as not loaded, so the next getValue tries again while any cached
        // value is kept.
        mAge = Long.MIN_VALUE; // mark as not loaded; restore update time if loaded
        if (newRaw != null) {
            this.mValue = mCodec.decode(newRaw);
            mAge = System.currentTimeMillis(); // update age
            Log.d("reload: string [%s] decoded to value: [%s]", newRaw, mValue);
        } else if (mValue == null) {
            Log.d("reload: no data to decode, using default: [%s]", mDefault);
            mValue = mDefault;
        } else {
            Log.d("reload: no data to decode, using existing value: [%s]", mValue);
        }
        return this;
    }

    public HwSettingObserver<T> reloadIfNecessary() {
        if (isReloadNecessary()) {
            reload();
        }
        return this;
    }

    // Get values

    public long getAge() {
        return getAge(System.currentTimeMillis());
    }

    public long getAge(long currentTime) {
        // Returns -1 while nothing is loaded, otherwise the milliseconds since the last load or
        // set.
        return mAge < 0 ? -1 : currentTime - mAge;
    }

    public T getDefault() {
        return mDefault;
    }

    public T getValueWithoutReload() {
        return mValue;
    }

    public T getValue() {
        // May query the provider, so the cost depends on mMaxAge and the load state.
        reloadIfNecessary();
        return mValue;
    }

    /**
     * Reads through the given context's resolver even when not registered, and updates the cache
     * and age the same way reload does.
     */
    public T getInstantValue(Context context) {
        String newRaw = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            newRaw = reload(resolver);
        } else {
            Log.w("getInstantValue: no content resolver from context");
        }
        mAge = Long.MIN_VALUE; // mark as not loaded; restore update time if loaded
        if (newRaw != null) {
            this.mValue = mCodec.decode(newRaw);
            mAge = System.currentTimeMillis(); // update age
            Log.d("reload: string [%s] decoded to value: [%s]", newRaw, mValue);
        } else if (mValue == null) {
            Log.d("reload: no data to decode, using default: [%s]", mDefault);
            mValue = mDefault;
        } else {
            Log.d("reload: no data to decode, using existing value: [%s]", mValue);
        }
        return mValue;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getAuthority() {
        return mUri.getAuthority();
    }

    public String getPath() {
        return mUri.getPath();
    }

    public String getField() {
        return mUri.getLastPathSegment();
    }

    /**
     * Joins every path segment except the last, each re-encoded, after a leading '/'. Segments
     * [group, sub, key] give "/group/sub". A URI with zero or one segment gives "/".
     */
    public String getNamespace() {
        List<String> segments = mUri.getPathSegments();
        StringBuilder path = new StringBuilder();
        path.append('/');
        int lengthMinusOne = segments.size() - 1;
        for (int i = 0; i < lengthMinusOne; ++i) {
            if (i > 0) {
                path.append('/');
            }
            path.append(Uri.encode(segments.get(i)));
        }
        return path.toString();
    }

    // Set values

    private void update(ContentResolver resolver, T value) {
        // The cache and timestamp are set before writing, so getters already return the new value
        // while the write runs.
        this.mValue = value;
        this.mAge = System.currentTimeMillis();
        String fieldReal = getField();
        // The encoded string is only logged. The provider receives the typed value from prepare or
        // from HwSettingCodec.put.
        String rawReal = mCodec.encode(value);
        Log.d("setValue: name: [%s], encoded: [%s]", fieldReal, rawReal);
        if (mAndroidSettings != null) {
            // The key is the URI's last path segment, not the full path.
            mAndroidSettings.put(resolver, fieldReal, mCodec.prepare(value));
        } else {
            ContentValues values = new ContentValues();
            HwSettingCodec.put(values, fieldReal, value);
            // The update has no selection, so it applies to whatever mUri addresses.
            resolver.update(mUri, values, null, null);
        }
        if (mListener != null) {
            Log.d("setValue: notify listener value: [%s]", value);
            mListener.onHwSettingChange(this, value);
        }
    }

    public void setValue(T value) {
        // A null cache always leads to a write. An equal value is skipped entirely, with no write
        // and no listener call.
        if (mValue == null || !mValue.equals(value)) {
            Log.d("setValue: new value: [%s]", value);
            if (mResolver != null) {
                update(mResolver, value);
            } else {
                Log.w("setValue: not registered for %s", mUri);
                // Without a resolver the value changes only in memory and the listener is still
                // told, but nothing is stored.
                this.mValue = value;
                this.mAge = System.currentTimeMillis();
                if (mListener != null) {
                    Log.d("setValue: notify listener value: [%s]", value);
                    mListener.onHwSettingChange(this, value);
                }
            }
        } else {
            Log.d("setValue: value is already: [%s]", value);
        }
    }

    /**
     * Writes without an equality check and through the given context, even when not registered.
     */
    public void setInstantValue(Context context, T value) {
        Log.d("setInstantValue: new value: [%s]", value);
        this.mValue = value;
        this.mAge = System.currentTimeMillis();
        update(context.getContentResolver(), value);
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning false asks for notifications caused by this observer's own changes not to be
        // delivered.
        return false;
    }

    // Registration

    public boolean isRegistered() {
        return mResolver != null;
    }

    /**
     * Registering again with the same context does nothing, and a different context throws until
     * unregister is called. A listener added after this call still gets calls from setValue but
     * not provider change notifications, because the observer was not registered for them.
     */
    public HwSettingObserver<T> register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null context provided");
        }
        // Can use same context
        if (mContext == context) {
            Log.d("register: already registered to same context");
            return this;
        }
        // Throw if registered with another context
        if (mContext != null) {
            throw new IllegalStateException(
                    "register: already registered with another context, unregister from it first");
        }
        Log.d("register: will register with new context");

        mContext = context;
        mResolver = context.getContentResolver();
        if (mListener != null) {
            mResolver.registerContentObserver(mUri, false, this);
            this.mRegistered = true;
            Log.d("register: registered content observer");
        } else {
            Log.d("register: not registering content observer for change notifications because no listener set");
        }

        // The initial load happens here, and the listener, if any, gets the first value.
        onChange(false);
        return this;
    }

    public HwSettingObserver<T> unregister() {
        if (mContext != null) {
            Log.d("unregister: will unregister from context");

            // Only an observer actually registered is removed. The cached value and age are kept
            // after unregistering.
            if (mRegistered && mResolver != null) {
                mResolver.unregisterContentObserver(this);
                this.mRegistered = false;
                Log.d("unregister: unregistered content observer from change notifications");
            } else {
                Log.d("unregister: did not previous register for change notifications");
            }

            // With the resolver cleared, isRegistered returns false and reload and setValue take
            // their unregistered paths.
            mResolver = null;
            mContext = null;
        } else {
            Log.d("unregister: not registered");
        }
        return this;
    }

    // Content observer

    @Override
    public void onChange(boolean selfChange) {
        // Reloads on every notification regardless of age, so the listener gets the current value
        // even when it is unchanged or is the default.
        reload();
        if (mListener != null) {
            Log.d("onChange: notify listener value: [%s]", mValue);
            mListener.onHwSettingChange(this, mValue);
        }
    }

    // Constructor functions (taking care of nasty generics)

    public static HwSettingObserver<Boolean> createBooleanSettingObserver(String uriAuthority, String uriPathSegments, boolean defaultValue, OnHwSettingChange<Boolean> listener) {
        // Each factory fixes the type parameter to match its codec and boxes the primitive default
        // through withDefault.
        return new HwSettingObserver<Boolean>(uriAuthority, uriPathSegments, HwSettingCodec.BOOLEAN, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<Boolean> createBooleanSettingObserver(String uriAuthority, String uriPathSegments, boolean defaultValue) {
        return new HwSettingObserver<Boolean>(uriAuthority, uriPathSegments, HwSettingCodec.BOOLEAN).withDefault(defaultValue);
    }

    public static HwSettingObserver<Integer> createIntegerSettingObserver(String uriAuthority, String uriPathSegments, int defaultValue, OnHwSettingChange<Integer> listener) {
        return new HwSettingObserver<Integer>(uriAuthority, uriPathSegments, HwSettingCodec.INTEGER, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<Integer> createIntegerSettingObserver(String uriAuthority, String uriPathSegments, int defaultValue) {
        return new HwSettingObserver<Integer>(uriAuthority, uriPathSegments, HwSettingCodec.INTEGER).withDefault(defaultValue);
    }

    public static HwSettingObserver<Long> createLongSettingObserver(String uriAuthority, String uriPathSegments, long defaultValue, OnHwSettingChange<Long> listener) {
        return new HwSettingObserver<Long>(uriAuthority, uriPathSegments, HwSettingCodec.LONG, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<Long> createLongSettingObserver(String uriAuthority, String uriPathSegments, long defaultValue) {
        return new HwSettingObserver<Long>(uriAuthority, uriPathSegments, HwSettingCodec.LONG).withDefault(defaultValue);
    }

    public static HwSettingObserver<Float> createFloatSettingObserver(String uriAuthority, String uriPathSegments, float defaultValue, OnHwSettingChange<Float> listener) {
        return new HwSettingObserver<Float>(uriAuthority, uriPathSegments, HwSettingCodec.FLOAT, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<Float> createFloatSettingObserver(String uriAuthority, String uriPathSegments, float defaultValue) {
        return new HwSettingObserver<Float>(uriAuthority, uriPathSegments, HwSettingCodec.FLOAT).withDefault(defaultValue);
    }

    public static HwSettingObserver<Double> createDoubleSettingObserver(String uriAuthority, String uriPathSegments, double defaultValue, OnHwSettingChange<Double> listener) {
        return new HwSettingObserver<Double>(uriAuthority, uriPathSegments, HwSettingCodec.DOUBLE, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<Double> createDoubleSettingObserver(String uriAuthority, String uriPathSegments, double defaultValue) {
        return new HwSettingObserver<Double>(uriAuthority, uriPathSegments, HwSettingCodec.DOUBLE).withDefault(defaultValue);
    }

    public static HwSettingObserver<String> createStringSettingObserver(String uriAuthority, String uriPathSegments, String defaultValue, OnHwSettingChange<String> listener) {
        return new HwSettingObserver<String>(uriAuthority, uriPathSegments, HwSettingCodec.STRING, listener).withDefault(defaultValue);
    }

    public static HwSettingObserver<String> createStringSettingObserver(String uriAuthority, String uriPathSegments, String defaultValue) {
        return new HwSettingObserver<String>(uriAuthority, uriPathSegments, HwSettingCodec.STRING).withDefault(defaultValue);
    }
}
