/*
 * Callback contract through which inbox loading reports its outcome: a list of messages on
 * success, or a bare failure or progress signal carrying no data.
 */
package com.pritanor.android.smartechappinbox.network.listeners;

import androidx.annotation.Keep;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;

import org.jetbrains.annotations.NotNull;

import java.util.List;

@Keep
public interface SMTInboxCallback {
    void onInboxSuccess(@NotNull List<SMTInboxMessageData> response);

    void onInboxFail();

    void onInboxProgress();
}
