// Replacement for the StompProtocolAndroid library (ua.naiksoftware.stomp), which no registry serves
// here: a STOMP 1.2 client over a WebSocket (OkHttp's). The system property "stomp.broker.url",
// when set, names the endpoint instead of the URL the caller passes, so that a run or a test
// points the client at a broker on this machine.
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        return new StompClient(System.getProperty("stomp.broker.url", uri));
    }
}
