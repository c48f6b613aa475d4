package com.norletor.wmb.messagingbus.services;

import com.google.gson.Gson;
import com.norletor.wmb.messagingbus.config.DocumentServiceEndpoint;
import com.norletor.wmb.messagingbus.listeners.StompConnectionListener;
import com.norletor.wmb.messagingbus.model.ds.response.ErrorSocketResponse;
import com.norletor.wmb.messagingbus.model.ds.response.SocketResponse;
import com.norletor.wmb.messagingbus.model.ds.response.SuccessOrErrorResponse;

import io.reactivex.CompletableTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

/**
 * The {@code StompProvider} class provides a STOMP based implementation for connection to the WMB document service.
 * <p>
 * It allows sending your message to a service and receive the response in one operation as well as subscribe to
 * real-time document updates.
 */
public class StompProvider {
    /**
     * Each reset replaces this, so it stays null only until the first connect or disconnect. Every
     * topic and send disposable is added here, so one dispose tears them all down.
     */
    private CompositeDisposable compositeDisposable;
    private final StompClient stompClient;
    private final List<StompConnectionListener> connectionListeners;
    /**
     * Reply topics opened by sendAndReceive. There is at most one composite per endpoint, separate
     * from the subscription map below, so an endpoint used both ways holds two sets of topic
     * subscriptions.
     */
    private final HashMap<DocumentServiceEndpoint, CompositeDisposable> endpointResponseDisposables;
    private final HashMap<DocumentServiceEndpoint, CompositeDisposable> endpointSubscriptionDisposables;
    /**
     * Pending requests keyed by requestId. An entry leaves when its reply or error arrives, when
     * its send fails, or on reset.
     */
    private final HashMap<String, CompletableFuture<SuccessOrErrorResponse>> responseFutures;
    private final HashMap<DocumentServiceEndpoint, List<BiFunction<Object, ErrorSocketResponse, Void>>> endpointSubscriptionCallbacks;
    private final Gson gson;

    /**
     * Instantiates a new Stomp provider with the given {@code url} to the document service broker.
     *
     * @param url The url to the document service broker.
     */
    public StompProvider(String url) {
        this(Stomp.over(Stomp.ConnectionProvider.OKHTTP, url));
    }

    /**
     * Instantiates a new Stomp provider with a stomp client.
     *
     * @param stompClient The stomp client being used for the implementation for the underlying protocol
     */
    public StompProvider(StompClient stompClient) {
        this.stompClient = stompClient;
        this.connectionListeners = new ArrayList<>();
        this.endpointResponseDisposables = new HashMap<>();
        this.endpointSubscriptionDisposables = new HashMap<>();
        this.responseFutures = new HashMap<>();
        this.endpointSubscriptionCallbacks = new HashMap<>();
        this.gson = new Gson();
    }

    /**
     * Connects the StompProvider to the document service with the given {@code bearerToken}.
     *
     * @param bearerToken The jwt access token
     */
    public void connect(String bearerToken) {
        // While already connected this returns early, so a new token is ignored and listeners are
        // not notified again.
        if (this.stompClient.isConnected()) {
            return;
        }

        // Resetting first gives the lifecycle disposable a fresh compositeDisposable. On the very
        // first connect, this is also what creates that composite.
        resetSubscriptions();

        // A CLOSED event wipes all topic subscriptions, pending futures and callbacks. Callers
        // must subscribe again after reconnecting. This lifecycle subscription sits in
        // compositeDisposable, so the reset disposes it too, until the next connect adds a new
        // one.
        Disposable lifecycle = stompClient.lifecycle().subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    notifyOnConnectedListeners();
                    break;
                case CLOSED:
                    resetSubscriptions();
                    break;
                default:    // if anything else, just let the library handle it
                    break;
            }
        });
        compositeDisposable.add(lifecycle);

        // Authorization header carrying the bearer token for the connection
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("Authorization", "Bearer " + bearerToken));
        // Both heartbeat intervals are in milliseconds: 1000 means one second each way.
        stompClient.withClientHeartbeat(1000);
        stompClient.withServerHeartbeat(1000);
        stompClient.connect(headers);
    }

    /**
     * Disconnects the StompProvider from the document service.
     */
    public void disconnect() {
        disconnect(null);
    }

    /**
     * Disconnects the StompProvider from the document service with the given {@code StompConnectionListener}.
     *
     * @param listener The StompConnectionListener for the disconnection event
     */
    public void disconnect(StompConnectionListener listener) {
        // The listener stays registered after this call, so it also receives later connect and
        // disconnect events.
        if (listener != null) {
            addConnectionListener(listener);
        }
        stompClient.disconnect();
        resetSubscriptions();
        notifyOnDisconnectedListeners();
    }

    /**
     * Returns true if the StompProvider is still connected to document service.
     * @return true if still connected
     */
    public boolean isConnected() {
        return stompClient.isConnected();
    }

    /**
     * Sends a message with the data present in {@code destinationPayload} to an endpoint defined through
     * {@code endpoint}. A unique request id will be generated for the message and sent as well.
     *
     * @param endpoint           The topic to send the message.
     * @param destinationPayload The data we wish to send to the endpoint in the form of a hashmap.
     * @return A future which completes with a successful/error response
     */
    public CompletableFuture<SuccessOrErrorResponse> sendAndReceive(
            DocumentServiceEndpoint endpoint,
            Map<String, Object> destinationPayload
    ) {
        // A fresh random UUID per call keeps ids distinct, so replies can be matched to their own
        // future.
        String requestId = UUID.randomUUID().toString();
        return sendAndReceive(endpoint, destinationPayload, requestId);
    }

    /**
     * Subscribes with a given callback to a stomp based endpoint topic in WMB.
     * <p>
     * For example, if you want to query for message events that occur for a document, you would define the correct
     * {@code DocumentServiceEndpoint} you want to subscribe to that is responsible for providing those events in its
     * topic.
     * <p>
     * When calling this method, your callback will be registered in an internal callback queue and when events occur,
     * your callback will be triggered to receive that event.
     *
     * @param endpoint               the place in the topic
     * @param callback               to call when an event happens
     * @param clz                    The response class to use to marshall the response with
     * @param <T>                    the type parameter
     */
    public <T> void subscribe(
            DocumentServiceEndpoint endpoint,
            BiFunction<T, ErrorSocketResponse, Void> callback,
            Class<T> clz
    ) {
        // The unchecked cast erases T. Every callback on an endpoint is then fed objects parsed
        // with the clz of the first subscriber for that endpoint, because only that first call
        // opens the topic.
        registerCallbackForEndpointSubscriptions(endpoint, (BiFunction<Object, ErrorSocketResponse, Void>) callback);
        // Only the first subscribe call for an endpoint opens its topics. Later callers just join
        // the callback list.
        if (!endpointSubscriptionDisposables.containsKey(endpoint)) {
            CompositeDisposable disposables = new CompositeDisposable();
            if (endpoint.getParameterizedResponsePath() != null) {
                Disposable disposableResponse = stompClient.topic(endpoint.getParameterizedResponsePath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(stompMessageResponsePath -> {
                            T response = gson.fromJson(stompMessageResponsePath.getPayload(), clz);
                            notifyEndpointResponseCallbacksWithSuccessfulResponse(endpoint, response);
                        }, throwable -> notifyEndpointResponseCallbacksWithErrorResponse(endpoint, ErrorSocketResponse.withErrorMessage(null, throwable.getMessage())));
                disposables.add(disposableResponse);
            }
            if (endpoint.getParameterizedErrorPath() != null) {
                Disposable disposableError = stompClient.topic(endpoint.getParameterizedErrorPath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(stompMessageResponsePath -> {
                            ErrorSocketResponse response = gson.fromJson(stompMessageResponsePath.getPayload(), ErrorSocketResponse.class);
                            notifyEndpointResponseCallbacksWithErrorResponse(endpoint, response);
                        }, throwable -> notifyEndpointResponseCallbacksWithErrorResponse(endpoint, ErrorSocketResponse.withErrorMessage(null, throwable.getMessage())));
                disposables.add(disposableError);
            }
            registerDisposableForEndpointSubscriptions(endpoint, disposables);
            compositeDisposable.add(disposables);
        }
    }

    /**
     * Unsubscribes from a given endpoint in WMB, removing its callbacks from the internal queue.
     * <p>
     * If no callbacks remain for any endpoint, the topic subscriptions of the endpoint are disposed.
     *
     * @param endpoint the place in the document service topic.
     */
    public void unsubscribe(DocumentServiceEndpoint endpoint) {
        // This drops every callback registered for the endpoint, not only one.
        unregisterCallbackForEndpointSubscriptions(endpoint);
    }

    /**
     * Adds a {@code StompConnectionListener} to the stomp provider to listen to connection
     * events of the document service.
     *
     * @param listener The listener to add
     */
    public void addConnectionListener(StompConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * Removes a {@code StompConnectionListener} from the stomp provider listening for
     * connection events of the document service.
     *
     * @param listener The listener to remove
     */
    public void removeConnectionListener(StompConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Clears all listeners from the stomp provider listening to connection events
     * of the document service.
     */
    public void clearConnectionListeners() {
        connectionListeners.clear();
    }

    private CompletableFuture<SuccessOrErrorResponse> sendAndReceive(
            DocumentServiceEndpoint endpoint,
            Map<String, Object> destinationPayload,
            String requestId
    ) {
        // This mutates the caller's map, so it must be modifiable. Any "requestId" entry already
        // present is overwritten with the generated id.
        destinationPayload.put("requestId", requestId);
        String destinationAsJson = gson.toJson(destinationPayload);

        CompletableFuture<SuccessOrErrorResponse> future = new CompletableFuture<>();
        // The future is registered before the send is issued, so a reply that arrives right away
        // still finds its entry.
        registerResponseFutureForRequest(requestId, future);

        // The reply topics are opened once per endpoint and shared by all requests. Replies are
        // routed by the requestId in the payload, not by endpoint.
        CompositeDisposable openResponses = endpointResponseDisposables.get(endpoint);
        if (openResponses == null || openResponses.isDisposed()) {
            CompositeDisposable disposables = new CompositeDisposable();
            if (endpoint.getParameterizedResponsePath() != null) {
                Disposable disposableResponse = stompClient.topic(endpoint.getParameterizedResponsePath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(stompMessage -> {
                            SocketResponse response = gson.fromJson(stompMessage.getPayload(), SocketResponse.class);
                            // A reply whose id has no pending future, whether unknown or already
                            // answered, is ignored.
                            notifyAndConsumeResponseFutureWithSuccessfulResponse(response.getRequestId(), response);
                        }, throwable -> disposables.dispose());
                disposables.add(disposableResponse);
            }
            if (endpoint.getParameterizedErrorPath() != null) {
                Disposable disposableError = stompClient.topic(endpoint.getParameterizedErrorPath())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(stompMessage -> {
                            ErrorSocketResponse response = gson.fromJson(stompMessage.getPayload(), ErrorSocketResponse.class);
                            notifyAndConsumeResponseFutureWithErrorResponse(response.getRequestId(), response);
                        }, throwable -> disposables.dispose());
                disposables.add(disposableError);
            }
            registerDisposableForEndpointResponses(endpoint, disposables);
            compositeDisposable.add(disposables);
        }

        Disposable disposable = stompClient.send(endpoint.getParameterizedDestinationPath(), destinationAsJson)
                .compose(applySchedulers())
                .subscribe(() -> {}, throwable -> notifyAndConsumeResponseFutureWithErrorResponse(requestId, ErrorSocketResponse.withErrorMessage(requestId, throwable.getMessage())));
        compositeDisposable.add(disposable);
        return future;
    }

    /**
     * The parameter shadows the field of the same name. Only the per-endpoint set is stored here.
     */
    private void registerDisposableForEndpointResponses(
            DocumentServiceEndpoint endpoint,
            CompositeDisposable compositeDisposable
    ) {
        endpointResponseDisposables.put(endpoint, compositeDisposable);
    }

    private void registerDisposableForEndpointSubscriptions(
            DocumentServiceEndpoint endpoint,
            CompositeDisposable compositeDisposable
    ) {
        endpointSubscriptionDisposables.put(endpoint, compositeDisposable);
    }

    private void registerResponseFutureForRequest(String requestId, CompletableFuture<SuccessOrErrorResponse> future) {
        synchronized (responseFutures) {
            responseFutures.put(requestId, future);
        }
    }

    private void registerCallbackForEndpointSubscriptions(
            DocumentServiceEndpoint endpoint,
            BiFunction<Object, ErrorSocketResponse, Void> callback
    ) {
        synchronized (endpointSubscriptionCallbacks) {
            List<BiFunction<Object, ErrorSocketResponse, Void>> callbacks = endpointSubscriptionCallbacks.get(endpoint);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            // Duplicates are kept: the same callback registered twice runs twice per event. The put
            // also stores a newly created list.
            callbacks.add(callback);
            endpointSubscriptionCallbacks.put(endpoint, callbacks);
        }
    }

    private void unregisterCallbackForEndpointSubscriptions(
        DocumentServiceEndpoint endpoint
    ) {
        endpointSubscriptionCallbacks.remove(endpoint);
        if(endpointSubscriptionCallbacks.isEmpty()){
            CompositeDisposable disposables = endpointSubscriptionDisposables.get(endpoint);
            if (disposables != null) {
                compositeDisposable.remove(disposables);
                disposables.dispose();
            }
            endpointSubscriptionDisposables.remove(endpoint);
        }
    }

    private void notifyOnConnectedListeners() {
        for (StompConnectionListener listener : this.connectionListeners) {
            listener.onConnected();
        }
    }

    private void notifyOnDisconnectedListeners() {
        for (StompConnectionListener listener : this.connectionListeners) {
            listener.onDisconnected();
        }
    }

    private void notifyAndConsumeResponseFutureWithSuccessfulResponse(String requestId, SocketResponse response) {
        CompletableFuture<SuccessOrErrorResponse> future;
        synchronized (responseFutures) {
            future = responseFutures.remove(requestId);
        }
        if (future != null) {
            // The entry is removed before completion, so a duplicate reply for the same id is
            // ignored.
            future.complete(SuccessOrErrorResponse.withSuccess(response));
        }
    }

    private void notifyAndConsumeResponseFutureWithErrorResponse(String requestId, ErrorSocketResponse response) {
        CompletableFuture<SuccessOrErrorResponse> future;
        synchronized (responseFutures) {
            future = responseFutures.remove(requestId);
        }
        if (future != null) {
            future.complete(SuccessOrErrorResponse.withError(response));
        }
    }

    private void notifyEndpointResponseCallbacksWithSuccessfulResponse(DocumentServiceEndpoint endpoint, Object response) {
        List<BiFunction<Object, ErrorSocketResponse, Void>> callbacks = snapshotCallbacks(endpoint);
        if (callbacks != null) {
            for (BiFunction<Object, ErrorSocketResponse, Void> callback : callbacks) {
                // Success is delivered as (response, null) and error as (null, error), so
                // callbacks tell them apart by which argument is null.
                callback.apply(response, null);
            }
        }
    }

    private void notifyEndpointResponseCallbacksWithErrorResponse(DocumentServiceEndpoint endpoint, ErrorSocketResponse errorResponse) {
        List<BiFunction<Object, ErrorSocketResponse, Void>> callbacks = snapshotCallbacks(endpoint);
        if (callbacks != null) {
            for (BiFunction<Object, ErrorSocketResponse, Void> callback : callbacks) {
                callback.apply(null, errorResponse);
            }
        }
    }

    private List<BiFunction<Object, ErrorSocketResponse, Void>> snapshotCallbacks(DocumentServiceEndpoint endpoint) {
        synchronized (endpointSubscriptionCallbacks) {
            List<BiFunction<Object, ErrorSocketResponse, Void>> callbacks = endpointSubscriptionCallbacks.get(endpoint);
            return callbacks == null ? null : new ArrayList<>(callbacks);
        }
    }

    private CompletableTransformer applySchedulers() {
        // Sends are subscribed and observed on the io pool, and any unsubscribe runs on a new
        // thread.
        return upstream -> upstream
                .unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * The per-endpoint sets are also members of compositeDisposable, so they are disposed twice.
     * Disposing an already disposed Rx composite does nothing. Clearing the maps makes the next
     * sendAndReceive or subscribe reopen its topics.
     */
    private void resetSubscriptions() {
        for (CompositeDisposable disposable : this.endpointSubscriptionDisposables.values()) {
            disposable.dispose();
        }
        for (CompositeDisposable disposable : this.endpointResponseDisposables.values()) {
            disposable.dispose();
        }
        if (this.compositeDisposable != null) {
            this.compositeDisposable.dispose();
        }
        this.compositeDisposable = new CompositeDisposable();
        this.endpointSubscriptionDisposables.clear();
        this.endpointResponseDisposables.clear();
        Map<String, CompletableFuture<SuccessOrErrorResponse>> pending;
        synchronized (this.responseFutures) {
            pending = new HashMap<>(this.responseFutures);
            this.responseFutures.clear();
        }
        for (Map.Entry<String, CompletableFuture<SuccessOrErrorResponse>> entry : pending.entrySet()) {
            entry.getValue().complete(SuccessOrErrorResponse.withError(
                    ErrorSocketResponse.withErrorMessage(entry.getKey(), "Connection closed")));
        }
        synchronized (this.endpointSubscriptionCallbacks) {
            this.endpointSubscriptionCallbacks.clear();
        }
    }
}
