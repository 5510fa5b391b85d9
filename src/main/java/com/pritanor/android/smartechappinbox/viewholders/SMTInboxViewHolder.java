/*
 * Binding contract the row holders implement, letting callers pass a message without knowing the
 * holder's class.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;

public interface SMTInboxViewHolder {
    void bindView(SMTInboxMessageData notification);
}
