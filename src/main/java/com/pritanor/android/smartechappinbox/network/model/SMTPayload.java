package com.pritanor.android.smartechappinbox.network.model;

import b8.p_2;

import java.util.ArrayList;
import java.util.List;

import o8.g_2;
import o8.l_2;

/**
 * Holds the content of one inbox message. Every field except timestamp is a reference that the
 * constructor and the setters pass to l_2.e together with a name.
 */
public final class SMTPayload {
    private List<SMTActionButton> actionButton;

    private SMTAttrParams attrParams;

    private ArrayList<SMTCarousel> carousel;

    private String appInboxCategory;

    private String deeplink;

    private String mediaUrl;

    private String publishedDate;

    private String scheduledDate;

    private long timestamp;

    private String status;

    private String trid;

    private String tridOriginal;

    private String type;

    private String title;

    private String subTitle;

    private String body;

    private String ttl;

    public SMTPayload() {
        // 131071 is 2^17 - 1, so all 17 mask bits are set and every argument is replaced by its
        // default. The nulls passed here are never stored. The result has an empty list, empty
        // SMTAttrParams, an empty ArrayList, "" for every String, and timestamp -1.
        this(null, null, null, null, null, null, null, null, 0L, null, null, null, null, null, null, null, null, 131071, null);
    }

    /**
     * The arguments are passed to l_2.e in declaration order before any field is assigned.
     * Timestamp is a primitive, so it is not passed on.
     */
    public SMTPayload(List<SMTActionButton> actionButton, SMTAttrParams attrParams, ArrayList<SMTCarousel> carousel,
                      String appInboxCategory, String deeplink, String mediaUrl, String publishedDate, String scheduledDate,
                      long timestamp, String status, String trid, String tridOriginal,
                      String type, String title, String subTitle, String body, String ttl) {
        l_2.e(actionButton, "actionButton");
        l_2.e(attrParams, "attrParams");
        l_2.e(carousel, "carousel");
        l_2.e(appInboxCategory, "appInboxCategory");
        l_2.e(deeplink, "deeplink");
        l_2.e(mediaUrl, "mediaUrl");
        l_2.e(publishedDate, "publishedDate");
        l_2.e(scheduledDate, "scheduledDate");
        l_2.e(status, "status");
        l_2.e(trid, "trid");
        l_2.e(tridOriginal, "tridOriginal");
        l_2.e(type, "type");
        l_2.e(title, "title");
        l_2.e(subTitle, "subTitle");
        l_2.e(body, "body");
        l_2.e(ttl, "ttl");
        this.actionButton = actionButton;
        this.attrParams = attrParams;
        this.carousel = carousel;
        this.appInboxCategory = appInboxCategory;
        this.deeplink = deeplink;
        this.mediaUrl = mediaUrl;
        this.publishedDate = publishedDate;
        this.scheduledDate = scheduledDate;
        this.timestamp = timestamp;
        this.status = status;
        this.trid = trid;
        this.tridOriginal = tridOriginal;
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
        this.body = body;
        this.ttl = ttl;
    }

    // Defaults constructor: each set bit in defaultsMask replaces the matching argument with its default value
    public SMTPayload(List actionButton, SMTAttrParams attrParams, ArrayList carousel, String appInboxCategory, String deeplink, String mediaUrl, String publishedDate, String scheduledDate, long timestamp, String status, String trid, String tridOriginal, String type, String title, String subTitle, String body, String ttl, int defaultsMask, g_2 marker) {
        // Bits follow parameter order: 1 selects actionButton, 256 selects timestamp, and 65536
        // selects ttl. For example, mask 257 (256 | 1) takes actionButton from p_2.h() and sets
        // timestamp to -1L, while the other 15 arguments are used as given.
        this((defaultsMask & 1) != 0 ? p_2.h() : actionButton, (defaultsMask & 2) != 0 ? new SMTAttrParams(null, null, null, null, 15, null) : attrParams, (defaultsMask & 4) != 0 ? new ArrayList() : carousel, (defaultsMask & 8) != 0 ? "" : appInboxCategory, (defaultsMask & 16) != 0 ? "" : deeplink, (defaultsMask & 32) != 0 ? "" : mediaUrl, (defaultsMask & 64) != 0 ? "" : publishedDate, (defaultsMask & 128) != 0 ? "" : scheduledDate,
                (defaultsMask & 256) != 0 ? -1L : timestamp, (defaultsMask & 512) != 0 ? "" : status, (defaultsMask & 1024) != 0 ? "" : trid, (defaultsMask & 2048) != 0 ? "" : tridOriginal, (defaultsMask & 4096) != 0 ? "" : type, (defaultsMask & 8192) != 0 ? "" : title, (defaultsMask & 16384) != 0 ? "" : subTitle, (defaultsMask & 32768) != 0 ? "" : body, (defaultsMask & 65536) != 0 ? "" : ttl);
    }

    public final List<SMTActionButton> getActionButton() {
        return this.actionButton;
    }

    public final String getAppInboxCategory() {
        return this.appInboxCategory;
    }

    public final SMTAttrParams getAttrParams() {
        return this.attrParams;
    }

    public final String getBody() {
        return this.body;
    }

    public final ArrayList<SMTCarousel> getCarousel() {
        return this.carousel;
    }

    public final String getDeeplink() {
        return this.deeplink;
    }

    public final String getMediaUrl() {
        return this.mediaUrl;
    }

    public final String getPublishedDate() {
        return this.publishedDate;
    }

    public final String getScheduledDate() {
        return this.scheduledDate;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTrid() {
        return this.trid;
    }

    public final String getTridOriginal() {
        return this.tridOriginal;
    }

    public final String getTtl() {
        return this.ttl;
    }

    public final String getType() {
        return this.type;
    }

    public final void setActionButton(List<SMTActionButton> actionButton) {
        // Every object-typed setter passes its value to l_2.e under the name "<set-?>" before
        // storing it.
        l_2.e(actionButton, "<set-?>");
        this.actionButton = actionButton;
    }

    public final void setAppInboxCategory(String appInboxCategory) {
        l_2.e(appInboxCategory, "<set-?>");
        this.appInboxCategory = appInboxCategory;
    }

    public final void setAttrParams(SMTAttrParams attrParams) {
        l_2.e(attrParams, "<set-?>");
        this.attrParams = attrParams;
    }

    public final void setBody(String body) {
        l_2.e(body, "<set-?>");
        this.body = body;
    }

    public final void setCarousel(ArrayList<SMTCarousel> carousel) {
        l_2.e(carousel, "<set-?>");
        this.carousel = carousel;
    }

    public final void setDeeplink(String deeplink) {
        l_2.e(deeplink, "<set-?>");
        this.deeplink = deeplink;
    }

    public final void setMediaUrl(String mediaUrl) {
        l_2.e(mediaUrl, "<set-?>");
        this.mediaUrl = mediaUrl;
    }

    public final void setPublishedDate(String publishedDate) {
        l_2.e(publishedDate, "<set-?>");
        this.publishedDate = publishedDate;
    }

    public final void setScheduledDate(String scheduledDate) {
        l_2.e(scheduledDate, "<set-?>");
        this.scheduledDate = scheduledDate;
    }

    public final void setStatus(String status) {
        l_2.e(status, "<set-?>");
        this.status = status;
    }

    public final void setSubTitle(String subTitle) {
        l_2.e(subTitle, "<set-?>");
        this.subTitle = subTitle;
    }

    /**
     * No l_2.e call here because the value is a primitive long. Any value is accepted, including
     * the -1 default.
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTitle(String title) {
        l_2.e(title, "<set-?>");
        this.title = title;
    }

    public final void setTrid(String trid) {
        l_2.e(trid, "<set-?>");
        this.trid = trid;
    }

    public final void setTridOriginal(String tridOriginal) {
        l_2.e(tridOriginal, "<set-?>");
        this.tridOriginal = tridOriginal;
    }

    public final void setTtl(String ttl) {
        l_2.e(ttl, "<set-?>");
        this.ttl = ttl;
    }

    public final void setType(String type) {
        l_2.e(type, "<set-?>");
        this.type = type;
    }

    public String toString() {
        // The text uses the label trid_original for tridOriginal and does not include
        // scheduledDate.
        return "SMTPayload(actionButton=" + this.actionButton + ", attrParams=" + this.attrParams + ", carousel=" + this.carousel + ", appInboxCategory='" + this.appInboxCategory + "', deeplink='" + this.deeplink + "', mediaUrl='" + this.mediaUrl + "', publishedDate='" + this.publishedDate + "', timestamp=" + this.timestamp + ", status='" + this.status + "', trid='" + this.trid + "', trid_original='" + this.tridOriginal + "', type='" + this.type + "', title='" + this.title + "', subTitle='" + this.subTitle + "', body='" + this.body + "', ttl='" + this.ttl + "')";
    }
}
