/*
 * Holds the bit flags and contact state recorded for a processed touch contact and renders them as
 * readable text for logs. toString combines getFlagsString and getContactStateString; both use
 * Locale.ROOT, so the output is the same under any default locale.
 */
package com.norletor.bindings.whiteboard;

import java.util.Locale;

public class ProcessedTouchContactMetadata
{
    // Bit flags describing how a contact was processed
    public static final long FLAGS_UNKNOWN = 0;
    public static final long FLAGS_INKING = 1;
    public static final long FLAGS_CONSTRAINTED = 2;
    public static final long FLAGS_MANIPULATE_TOOL = 4;
    public static final long FLAGS_NUMPAD_KEY = 8;

    public static final int CONTACT_STATE_IN_RANGE = 0;
    public static final int CONTACT_STATE_OUT_OF_RANGE = 1;

    private long _flags;
    private int _contactState;

    /**
     * Package-private, so code outside this package can read instances but not create them.
     */
    ProcessedTouchContactMetadata(long flags, int contactState) {
        _flags = flags;
        _contactState = contactState;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                             "flags[%s],contactState[%s]",
                             getFlagsString(), getContactStateString());
    }

    /**
     * Returns "Unknown" for zero with no hex part. Otherwise lists each known bit, then the full
     * value in hex; 5 gives "Inking|ManipulateTool|(0x0000000000000005)", and an unlisted bit such
     * as 16 gives only "(0x0000000000000010)".
     */
    public String getFlagsString() {
        StringBuilder sb = new StringBuilder();

        if (_flags == FLAGS_UNKNOWN) {
            return "Unknown";
        }

        if ((_flags & FLAGS_INKING) == FLAGS_INKING) {
            sb.append("Inking|");
        }

        if ((_flags & FLAGS_CONSTRAINTED) == FLAGS_CONSTRAINTED) {
            sb.append("Constrainted|");
        }

        if ((_flags & FLAGS_MANIPULATE_TOOL) == FLAGS_MANIPULATE_TOOL) {
            sb.append("ManipulateTool|");
        }

        if ((_flags & FLAGS_NUMPAD_KEY) == FLAGS_NUMPAD_KEY) {
            sb.append("NumpadKey|");
        }

        sb.append(String.format(Locale.ROOT,
                "(0x%016X)",
                _flags));

        return sb.toString();
    }

    public String getContactStateString() {
        String s;

        // Values other than the two named states are shown as their number in parentheses, so 7
        // becomes "(7)".
        switch (_contactState) {
            case CONTACT_STATE_IN_RANGE:
                s = "InRange";
                break;

            case CONTACT_STATE_OUT_OF_RANGE:
                s = "OutOfRange";
                break;

            default:
                s = String.format(Locale.ROOT, "(%d)", _contactState);
                break;
        }

        return s;
    }

    public long getFlags() {
        return _flags;
    }

    public int getContactState() {
        return _contactState;
    }
}
