/*
 * Hooks called with an HttpURLConnection around sending and receiving.
 */
package com.norletor.wmb.messagingbus.util;

import java.net.HttpURLConnection;

public interface IWebLog {
    void sending(HttpURLConnection connection);
    void receiving(HttpURLConnection connection);
}
