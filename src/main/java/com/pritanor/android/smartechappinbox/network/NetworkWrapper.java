/*
 * A process-wide facade over the networking library, created lazily as one shared instance. A
 * request can be run directly through a new SMTApiService, which hands its SMTResponse back to the
 * caller. Alternatively, the caller's method, URL parts, optional JSON body, API id, identity and
 * listener are packed into an SMTRequest and handed to the shared SMTNetworkManager, whose results
 * go to that listener. The class also exposes the library's connectivity check and the manager's
 * maximum retry count. Instances are meant to be obtained through getInstance, which delegates to
 * the companion's double-checked lazy creation.
 */
package com.pritanor.android.smartechappinbox.network;

import android.content.Context;

import androidx.annotation.Keep;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.network.SMTApiService;
import com.pritanor.android.network.SMTEnumHttpMethodType;
import com.pritanor.android.network.SMTNetworkManager;
import com.pritanor.android.network.SMTNetworkUtil;
import com.pritanor.android.network.SMTRequestQueue;
import com.pritanor.android.network.SMTResponseListener;
import com.pritanor.android.network.models.SMTRequest;
import com.pritanor.android.network.models.SMTResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public final class NetworkWrapper {

    /**
     * Volatile so that a thread reading a non-null value on the unsynchronized fast path of
     * getInstance also sees a fully constructed object.
     */
    private static volatile NetworkWrapper INSTANCE = null;

    public static final Companion Companion = new Companion(null);

    public static final NetworkWrapper getInstance() {
        return Companion.getInstance();
    }

    @NotNull
    public final SMTResponse apiServiceCall(@NotNull SMTRequest apiRequest) {
        Intrinsics.checkNotNullParameter(apiRequest, "apiRequest");
        SMTApiService apiService = new SMTApiService(apiRequest);
        return apiService.makeApiCall();
    }

    public final void makeApiCall(@NotNull SMTEnumHttpMethodType httpMethodType, @NotNull String baseUrl, @NotNull String endPoint,
                                  @Nullable JSONArray jsonData, @NotNull SMTRequest.SMTApiTypeID apiId,
                                  @NotNull String identity, @NotNull SMTResponseListener listener) {
        // These checks run before the try block, so a null argument throws to the caller instead
        // of being logged and swallowed below.
        Intrinsics.checkNotNullParameter(httpMethodType, "httpMethodType");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(endPoint, "endPoint");
        Intrinsics.checkNotNullParameter(apiId, "apiId");
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        try {
            SMTRequest.Builder builder = new SMTRequest.Builder()
                    .setHttpMethod(httpMethodType)
                    .setBaseUrl(baseUrl)
                    .setEndPoint(endPoint)
                    .setApiId(apiId)
                    .setResponseListener(listener)
                    .setIdentity(identity);
            // When jsonData is null no params are set and the request keeps whatever the builder
            // holds by default.
            if (jsonData != null) {
                builder.setParams(jsonData);
            }
            // The request goes to the manager bound to the shared request queue; any exception
            // from building or submitting it is logged and swallowed, and this method does not
            // itself notify the listener of that failure.
            SMTNetworkManager.Companion.getInstance(SMTRequestQueue.Companion.getInstance()).processRequest(builder.build());
        } catch (Throwable exception) {
            SMTLogger.INSTANCE.printStackTrace(exception);
        }
    }

    public final boolean hasInternetConnection(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return SMTNetworkUtil.INSTANCE.hasInternetConnectionAvailable(context);
    }

    public final int getRetryCount() {
        // Reports the network manager's limit rather than a value held here.
        return SMTNetworkManager.Companion.getMAX_RETRY_COUNT();
    }

    private NetworkWrapper() {
    }

    /**
     * Takes an unused DefaultConstructorMarker and only delegates to the private constructor.
     */
    public NetworkWrapper(DefaultConstructorMarker marker) {
        this();
    }

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final NetworkWrapper buildInstance() {
            return new NetworkWrapper();
        }

        // Lazily creates the shared instance with double-checked locking
        public final NetworkWrapper getInstance() {
            // Reading the volatile field once into a local avoids a second volatile read on the
            // common path where the instance already exists.
            NetworkWrapper wrapper = INSTANCE;
            if (wrapper == null) {
                synchronized (NetworkWrapper.class) {
                    // Read again under the lock because another thread may have created the
                    // instance while this one was waiting to enter.
                    wrapper = INSTANCE;
                    if (wrapper == null) {
                        wrapper = buildInstance();
                        INSTANCE = wrapper;
                    }
                }
            }
            return wrapper;
        }

    }
}
