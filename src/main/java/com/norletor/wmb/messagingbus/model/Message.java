/*
 * Chat message value holding sender, body, key, discriminator and a send date whose type T the
 * caller chooses. The full constructor never sets to, so getTo stays null for objects built that
 * way. The no-argument constructor leaves every field null.
 */
package com.norletor.wmb.messagingbus.model;

public class Message<T> {
    private String from;
    private String body;
    private String to;
    private String key;
    private String discriminator;
    private T dateSent;

    public Message() {
    }

    public Message(String from, String body, String key, String discriminator, T dateSent) {
        this.from = from;
        this.body = body;
        this.key = key;
        this.discriminator = discriminator;
        this.dateSent = dateSent;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public String getKey() {
        return key;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public T getDateSent() {
        return dateSent;
    }
}
