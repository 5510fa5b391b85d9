// Stand-in for the host SDK's app inbox settings (not served by any registry): the fields the
// inbox module reads, set by the host before it calls SMTAppInboxInterface.init.
package com.pritanor.android.inbox;

public final class SMTAppInboxData {
    private boolean isSMTAppInboxEnabled;
    private boolean isSMTAppInboxEventEnabled;
    private String base_url = "";
    private String appId = "";
    private String guid = "";

    public boolean isSMTAppInboxEnabled() {
        return isSMTAppInboxEnabled;
    }

    public void setSMTAppInboxEnabled(boolean enabled) {
        isSMTAppInboxEnabled = enabled;
    }

    public boolean isSMTAppInboxEventEnabled() {
        return isSMTAppInboxEventEnabled;
    }

    public void setSMTAppInboxEventEnabled(boolean enabled) {
        isSMTAppInboxEventEnabled = enabled;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String baseUrl) {
        base_url = baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
