/*
 * Keeps one process-wide MessagingBus, created by whichever getter runs first, using
 * double-checked locking on the volatile field. Every call then re-runs initialise on that shared
 * instance with its own token provider or anonymous user info.
 */
package com.norletor.wmb.messagingbus.providers;

import android.content.Context;

import com.norletor.wmb.messagingbus.MessagingBus;
import com.norletor.wmb.messagingbus.model.config.AnonymousUserInfo;
import com.norletor.wmb.messagingbus.util.EndpointUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;

public class MessagingBusProvider {

    private static volatile MessagingBus instance = null;

    //private to hide implicit public constructor
    private MessagingBusProvider() {
    }

    public static MessagingBus getMessagingBus(String wmbDomain, Context applicationContext, IWebLog webLog, SmartIDAuthTokenProvider smartIDAuthTokenProvider, String secret) {
        if (instance == null) {
            synchronized (MessagingBusProvider.class) {
                if (instance == null) {
                    // This path resolves the domain through getMRSInstanceURL, while the anonymous
                    // path uses it raw. Once the instance exists, later calls ignore their domain,
                    // context, log and secret.
                    instance = new MessagingBus(EndpointUtility.getMRSInstanceURL(wmbDomain), applicationContext, webLog, secret);
                }
            }
        }
        instance.initialise(smartIDAuthTokenProvider);
        return instance;
    }

    public static MessagingBus getMessagingBusAnonymous(String wmbDomain, Context applicationContext, IWebLog webLog, AnonymousUserInfo anonymousUserInfo, String secret) {
        if (instance == null) {
            synchronized (MessagingBusProvider.class) {
                if (instance == null) {
                    instance = new MessagingBus(wmbDomain, applicationContext, webLog, secret);
                }
            }
        }
        instance.initialise(anonymousUserInfo);
        return instance;
    }
}
