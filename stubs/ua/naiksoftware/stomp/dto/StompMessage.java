// Part of the replacement for the StompProtocolAndroid library (not served here): one STOMP frame,
// written and parsed as STOMP 1.2 text (command line, "name:value" headers, blank line, body, NUL).
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {
    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String key) {
        for (StompHeader header : headers) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        // CONNECT headers are sent as they are; the other frames escape \ : CR and LF.
        boolean escape = !command.equals("CONNECT");
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (StompHeader header : headers) {
            // The stub escapes backslash, CR, LF and colon in each header name and value of every
            // frame except CONNECT, as STOMP 1.2 asks, while the library writes headers as they
            // are.
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\0').toString();
    }

    /**
     * An empty frame gives a message with command "" and no headers here, and a null frame throws
     * NullPointerException; the library answers both with an UNKNOWN command.
     */
    public static StompMessage from(String frame) {
        int start = 0;
        while (start < frame.length() && (frame.charAt(start) == '\n' || frame.charAt(start) == '\r')) {
            start++;
        }
        int end = frame.indexOf('\0', start);
        String text = (end < 0 ? frame.substring(start) : frame.substring(start, end)).replace("\r\n", "\n");
        int headersEnd = text.indexOf("\n\n");
        String head = headersEnd < 0 ? text : text.substring(0, headersEnd);
        String body = headersEnd < 0 ? "" : text.substring(headersEnd + 2);
        String[] lines = head.split("\n");
        boolean unescape = !lines[0].equals("CONNECTED");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String key = lines[i].substring(0, colon);
                String value = lines[i].substring(colon + 1);
                headers.add(new StompHeader(unescape ? unescape(key) : key, unescape ? unescape(value) : value));
            }
        }
        return new StompMessage(lines[0], headers, body);
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
