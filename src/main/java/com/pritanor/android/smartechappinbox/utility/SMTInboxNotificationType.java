/*
 * getType returns the exact string that callers compare with the payload type. An unknown string
 * matches no constant, so a carousel check falls through to single media.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * Message types, as the payload's "type" string names them.
 */
public enum SMTInboxNotificationType {
    SIMPLE("simple"),
    BIG_IMAGE("image"),
    AUDIO("audio"),
    GIF("gif"),
    CAROUSEL_LANDSCAPE("carousel_landscape"),
    CAROUSEL_PORTRAIT("carousel_portrait");

    private final String type;

    SMTInboxNotificationType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
}
