/*
 * Maps a button's numeric aTyp: 1 is NORMAL and 2 is COPY, and getType returns that number.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * Action button kinds, as the button's "aTyp" number gives them.
 */
public enum SMTInboxActionBtnType {
    NORMAL(1),
    COPY(2);

    private final int type;

    SMTInboxActionBtnType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
