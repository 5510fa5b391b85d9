/*
 * Hosts the inbox screen: onCreate inflates the activity layout first, then adds an
 * SMTInboxFragment tagged "InBox" into its container, so the container view exists before the
 * transaction runs.
 */
package com.pritanor.android.smartechappinbox.views.activity;

import android.os.Bundle;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.views.fragment.SMTInboxFragment;

public final class SMTInboxActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * A failure while building or committing the transaction is logged, not thrown, which leaves
     * the activity open with an empty container.
     */
    private final void addInBoxFragment() {
        try {
            SMTInboxFragment inboxFragment = new SMTInboxFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.inbox_fragment_container, inboxFragment, "InBox").commit();
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smt_inbox_activity);
        addInBoxFragment();
    }
}
