// Replacement for the StompProtocolAndroid library's StompClient (ua.naiksoftware.stomp), which no
// registry serves here: a STOMP 1.2 client over an OkHttp WebSocket. connect() opens the socket
// and sends CONNECT; the client counts as connected once the broker answers CONNECTED. Each topic
// is one SUBSCRIBE, made again after a reconnect and ended with UNSUBSCRIBE when its last
// subscriber leaves; send() is a SEND frame. Heart-beats go out at the agreed interval.
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String url;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final PublishProcessor<LifecycleEvent> lifecycle = PublishProcessor.create();
    private final PublishProcessor<StompMessage> messages = PublishProcessor.create();
    /** Subscription id of each destination that has subscribers. */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Flowable<StompMessage>> topics = new ConcurrentHashMap<>();
    private final AtomicInteger nextSubscriptionId = new AtomicInteger();
    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private int clientHeartbeat;
    private int serverHeartbeat;
    private Disposable heartbeats;

    StompClient(String url) {
        this.url = url;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /**
     * The broker's heart-beats are only advertised in CONNECT and never checked here, so no
     * lifecycle event is ever emitted when they stop. The library watches them and emits a
     * FAILED_SERVER_HEARTBEAT event.
     */
    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect(List<StompHeader> headers) {
        if (webSocket != null) {
            return;
        }
        List<StompHeader> connectHeaders = new ArrayList<>();
        connectHeaders.add(new StompHeader("accept-version", "1.2"));
        connectHeaders.add(new StompHeader("host", hostOf(url)));
        connectHeaders.add(new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat));
        connectHeaders.addAll(headers);
        webSocket = httpClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
                socket.send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (text.trim().isEmpty()) {
                    return;
                }
                onFrame(socket, StompMessage.from(text));
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, t.toString()));
                closed(socket);
            }
        });
    }

    public synchronized void disconnect() {
        WebSocket socket = webSocket;
        if (socket == null) {
            return;
        }
        if (connected) {
            socket.send(new StompMessage("DISCONNECT", new ArrayList<>(), null).compile());
        }
        socket.close(1000, null);
        closed(socket);
    }

    public Flowable<StompMessage> topic(String destination) {
        return topics.computeIfAbsent(destination, d -> messages
                .filter(message -> Objects.equals(subscriptions.get(d), message.findHeader("subscription")))
                .doOnSubscribe(subscription -> subscribe(d))
                .doOnCancel(() -> unsubscribe(d))
                .share());
    }

    /**
     * Throws IllegalStateException when subscribed before the broker has answered CONNECTED. The
     * library's send instead waits for the connection to come up and then sends.
     */
    public Completable send(String destination, String payload) {
        return Completable.fromAction(() -> {
            WebSocket socket = webSocket;
            if (!connected || socket == null) {
                throw new IllegalStateException("Not connected to " + url);
            }
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("destination", destination));
            socket.send(new StompMessage("SEND", headers, payload).compile());
        });
    }

    private void onFrame(WebSocket socket, StompMessage frame) {
        switch (frame.getCommand()) {
            case "CONNECTED":
                synchronized (this) {
                    if (socket != webSocket) {
                        return;
                    }
                    connected = true;
                    startHeartbeats(socket, frame.findHeader("heart-beat"));
                    for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
                        sendSubscribe(socket, subscription.getKey(), subscription.getValue());
                    }
                }
                break;
            case "MESSAGE":
                messages.onNext(frame);
                break;
            case "ERROR":
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, frame.findHeader("message")));
                break;
            default:
                break;
        }
    }

    private synchronized void closed(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        webSocket = null;
        connected = false;
        if (heartbeats != null) {
            heartbeats.dispose();
            heartbeats = null;
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
    }

    private synchronized void subscribe(String destination) {
        String id = "sub-" + nextSubscriptionId.getAndIncrement();
        subscriptions.put(destination, id);
        if (connected) {
            sendSubscribe(webSocket, destination, id);
        }
    }

    private synchronized void unsubscribe(String destination) {
        String id = subscriptions.remove(destination);
        if (id != null && connected) {
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("id", id));
            webSocket.send(new StompMessage("UNSUBSCRIBE", headers, null).compile());
        }
    }

    private static void sendSubscribe(WebSocket socket, String destination, String id) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        headers.add(new StompHeader("destination", destination));
        socket.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }

    /** The client beats every max(ours, what the broker wants) ms, unless either side says 0. */
    private void startHeartbeats(WebSocket socket, String brokerHeartbeat) {
        int wanted = 0;
        if (brokerHeartbeat != null && brokerHeartbeat.contains(",")) {
            wanted = Integer.parseInt(brokerHeartbeat.split(",")[1].trim());
        }
        if (clientHeartbeat > 0 && wanted > 0) {
            long interval = Math.max(clientHeartbeat, wanted);
            heartbeats = Flowable.interval(interval, interval, TimeUnit.MILLISECONDS)
                    .subscribe(tick -> socket.send("\n"));
        }
    }

    private static String hostOf(String url) {
        int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && url.charAt(end) != ':' && url.charAt(end) != '/') {
            end++;
        }
        return url.substring(start, end);
    }
}
