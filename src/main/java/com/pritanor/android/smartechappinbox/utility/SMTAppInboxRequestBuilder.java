/*
 * Collects inbox request options in a Builder and freezes them into a request object. The Builder
 * requires a non-null type and defaults the limit to 10, while callback and category stay null
 * unless set. build() copies each value once, so later Builder changes do not reach a built
 * request. Only the type can be changed afterwards, and the category list is kept as the same
 * reference that was given.
 */
package com.pritanor.android.smartechappinbox.utility;

import com.pritanor.android.smartechappinbox.network.listeners.SMTInboxCallback;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SMTAppInboxRequestBuilder {

    private SMTInboxDataType type;

    public static final class Builder {
        private SMTInboxDataType type;
        private int limit;
        private SMTInboxCallback callback;
        private List<String> category;

        public Builder(SMTInboxDataType type) {
            Intrinsics.checkNotNullParameter(type, "type");
            this.type = type;
            this.limit = 10;
        }

        /**
         * Stored as given, so zero or negative limits pass through to the request.
         */
        public final Builder setLimit(int value) {
            limit = value;
            return this;
        }

        public final Builder setCallback(SMTInboxCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Stores the caller's list itself, so later edits to that list show through both Builder
         * and request.
         */
        public final Builder setCategory(List<String> categories) {
            Intrinsics.checkNotNullParameter(categories, "category");
            category = categories;
            return this;
        }

        public final SMTInboxCallback getCallback() {
            return callback;
        }

        public final List<String> getCategory() {
            return category;
        }

        public final int getLimit() {
            return limit;
        }

        public final SMTInboxDataType getType() {
            return type;
        }

        public final void setType(SMTInboxDataType type) {
            Intrinsics.checkNotNullParameter(type, "<set-?>");
            this.type = type;
        }

        public final SMTAppInboxRequestBuilder build() {
            return new SMTAppInboxRequestBuilder(this, null);
        }
    }

    private SMTAppInboxRequestBuilder(Builder builder) {
        this.callback = builder.getCallback();
        this.limit = builder.getLimit();
        this.category = builder.getCategory();
        this.type = builder.getType();
    }

    /**
     * Public entry that ignores its marker argument and delegates to the private constructor;
     * build() passes null for it.
     */
    public SMTAppInboxRequestBuilder(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }


    public final SMTInboxDataType getType() {
        return type;
    }

    public final void setType(SMTInboxDataType type) {
        this.type = type;
    }


    public final SMTInboxCallback getCallback() {
        return callback;
    }


    public final int getLimit() {
        return limit;
    }


    private final int limit;
    private final SMTInboxCallback callback;


    public final List<String> getCategory() {
        return category;
    }


    private final List<String> category;

}
