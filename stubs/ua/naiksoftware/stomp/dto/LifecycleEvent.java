// Part of the replacement for the StompProtocolAndroid library (not served here): a change of the
// client's connection.
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {
    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;
    private final String message;

    public LifecycleEvent(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LifecycleEvent{" + type + (message == null ? "" : ": " + message) + "}";
    }
}
