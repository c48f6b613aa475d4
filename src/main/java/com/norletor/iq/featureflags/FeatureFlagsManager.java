/*
 * Lazily binds to a feature-flags service and hands out its interface as a CompletableFuture
 * shared by all callers. connectToService creates the connection and a pending future under mLock
 * and starts the bind, and MyServiceConnection completes that future when the service connects.
 * close and onRemoteException clear both fields and unbind, so the next call binds afresh, while
 * callbacks from a replaced connection are ignored. Binding goes through an IServiceBinder, which
 * setServiceBinder can replace.
 */
package com.norletor.iq.featureflags;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.iq.featureflags.i.IFeatureFlagsService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public class FeatureFlagsManager implements AutoCloseable {

    public static final String ACTION_NEED_RESTART = "com.norletor.iq.featureflags.action.NEED_RESTART";
    public static final String ACTION_FEATURE_UPDATED = "com.norletor.iq.featureflags.action.FEATURE_UPDATED";

    public static final String EXTRA_FEATURE_NAME = "extras_beta_feature_name";
    public static final String ACCESS_SECURE_FEATURE_FLAGS_API = "com.norletor.iq.featureflags.ACCESS_SECURE_FEATURE_FLAGS_API";
    public static final String SERVICE_NAME = "com.norletor.iq.featureflags.service/.FeatureFlagsService";

    private final Object mLock = new Object();
    protected static final String TAG = "iq-featureflags";
    protected final Context mContext;
    private CompletableFuture<IFeatureFlagsService> mService;
    private MyServiceConnection mConnection;
    /**
     * The default binder passes backgroundThread() as the executor, so connection callbacks run on
     * the common ForkJoinPool.
     */
    private IServiceBinder mServiceBinder = (context, intent, conn, flags) ->
            context.bindService(intent, flags, backgroundThread(), conn);

    public FeatureFlagsManager(Context context) {
        mContext = context;
    }

    public Executor uiThread() {
        return mContext.getMainExecutor();
    }

    /**
     * By default, mServiceBinder is building with {@link Context#bindService(Intent, int, Executor, ServiceConnection)}
     */
    public Executor backgroundThread() {
        return ForkJoinPool.commonPool();
    }

    /**
     * Returns the same future until it is cleared; only the first call after a clear binds again.
     */
    CompletableFuture<IFeatureFlagsService> connectToService() {
        synchronized (mLock) {
            if (mConnection == null) {
                mConnection = new MyServiceConnection();
            }
            if (mService == null) {
                mService = new CompletableFuture<>();
                // A false result fails the future at once. That failed future stays in mService,
                // so later calls get it too until close or onRemoteException clears it.
                if (!mServiceBinder.bindService(
                        mContext,
                        new Intent().setComponent(ComponentName.unflattenFromString(SERVICE_NAME)),
                        mConnection, Context.BIND_AUTO_CREATE)) {
                    mService.completeExceptionally(new RemoteException("Unable to bind to service: " + SERVICE_NAME));
                }
            }
            return mService;
        }
    }

    /**
     * Only binds made after this call use the new binder.
     */
    public void setServiceBinder(IServiceBinder binder) {
        mServiceBinder = binder;
    }

    /**
     * Start to connect to {@code FeatureFlagsService}, client can use the returned {@link CompletableFuture}
     * to be notified with this FeatureFlagsManager instance.
     */
    public CompletableFuture<FeatureFlagsManager> open() {
        return connectToService().thenApply(ffs -> this);
    }

    @Override
    public void close() {
        MyServiceConnection connection;
        synchronized (mLock) {
            var service = mService;
            if (service != null) {
                var current = service.getNow(null);
                // Callers still waiting get a RemoteException; a future that has already completed
                // is left as it is.
                service.completeExceptionally(new RemoteException("Service connection closed"));
            }
            mService = null;
            connection = mConnection;
            mConnection = null;
        }
        // Unbinding happens outside the lock, and a null connection is skipped.
        unbind(connection);
    }

    private void unbind(MyServiceConnection connection) {
        if (connection != null) {
            try {
                mContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ignored exception thrown when unbinding service", e);
            }
        }
    }

    public CompletableFuture<Boolean> isFeatureEnabled(String featureName) {
        return connectToService().thenApply(service -> {
            try {
                return service.isFeatureEnabled(featureName);
            } catch (RemoteException e) {
                onRemoteException(e);
                return false;
            }
        });
    }

    /**
     * Clearing the future and connection makes the next call bind again with a new connection. The throw,
     * inside a thenApply stage, completes that stage exceptionally.
     */
    protected void onRemoteException(RemoteException e) {
        Log.e(TAG, "Service remote exception; connection is broken", e);
        MyServiceConnection connection;
        synchronized (mLock) {
            mService = null;
            connection = mConnection;
            mConnection = null;
        }
        unbind(connection);
        throw new UnsupportedOperationException(e);
    }

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "service connected");
            var newValue = IFeatureFlagsService.Stub.asInterface(service);
            synchronized (mLock) {
                // Callbacks from a connection that close or onRemoteException has already replaced
                // are ignored.
                if (this == mConnection) {
                    // After a disconnect has cleared mService, a completed future is stored;
                    // otherwise the pending future is completed.
                    if (mService == null) {
                        mService = CompletableFuture.completedFuture(newValue);
                    } else {
                        mService.complete(newValue);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "service disconnected");
            synchronized (mLock) {
                if (this == mConnection) {
                    // The connection is kept, so the next connectToService makes a new future and
                    // calls bindService again with the same connection.
                    mService = null;
                }
            }
        }
    }

    public interface IServiceBinder {
        boolean bindService(Context context, Intent intent, ServiceConnection service, int flags);
    }

}
