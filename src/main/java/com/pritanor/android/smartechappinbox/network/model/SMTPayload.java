/*
 * Stores the content of one inbox message as seventeen mutable fields with plain getters and
 * null-checked setters. Construction runs through three constructors: the no-argument one calls
 * the mask constructor with every bit set, the mask constructor swaps each flagged argument for a
 * default, and the primary constructor null-checks the sixteen reference arguments and then
 * assigns all seventeen fields. Getters hand back the stored references themselves, so a list read
 * from a payload is the payload's own list. toString builds a one-line text form.
 */
package com.pritanor.android.smartechappinbox.network.model;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the content of one inbox message. Every field except timestamp is a reference that the
 * constructor and the setters pass to Intrinsics.checkNotNullParameter together with a name.
 */
public final class SMTPayload {
    /**
     * The mask constructor's default is CollectionsKt.emptyList(); the inbox parser replaces it
     * with a fresh ArrayList through setActionButton when the message has an actionButton array.
     */
    private List<SMTActionButton> actionButton;

    /**
     * Defaults to a new SMTAttrParams built with mask 15, whose four low bits match the four
     * arguments passed before it.
     */
    private SMTAttrParams attrParams;

    /**
     * Defaults to a new ArrayList for each payload, so two default payloads never share one
     * carousel list.
     */
    private ArrayList<SMTCarousel> carousel;

    /**
     * Each String field defaults to "" when its mask bit is set, so a payload built with the
     * no-argument constructor holds empty strings, never null.
     */
    private String appInboxCategory;

    private String deeplink;

    private String mediaUrl;

    private String publishedDate;

    private String scheduledDate;

    /**
     * Primitive, so it bypasses the null checks; the mask default is -1L, while the primary
     * constructor and setTimestamp store any value, including 0 and negatives.
     */
    private long timestamp;

    private String status;

    private String trid;

    /**
     * The parser fills this field and trid from the same "trid" key, so after parsing both hold
     * equal strings; setTrid alone does not change this field.
     */
    private String tridOriginal;

    private String type;

    private String title;

    private String subTitle;

    private String body;

    private String ttl;

    public SMTPayload() {
        // 131071 is 2^17 - 1, so bits 1 through 65536 are all set, one for each of the 17
        // parameters. Every null passed here is therefore swapped for its default (empty list, new
        // SMTAttrParams, new ArrayList, "" strings, timestamp -1L) before the primary
        // constructor's null checks run, and none of those checks throws.
        this(null, null, null, null, null, null, null, null, 0L, null, null, null, null, null, null, null, null, 131071, null);
    }

    /**
     * The arguments are passed to Intrinsics.checkNotNullParameter in declaration order before any field is assigned.
     * Timestamp is a primitive, so it is not passed on.
     */
    public SMTPayload(List<SMTActionButton> actionButton, SMTAttrParams attrParams, ArrayList<SMTCarousel> carousel,
                      String appInboxCategory, String deeplink, String mediaUrl, String publishedDate, String scheduledDate,
                      long timestamp, String status, String trid, String tridOriginal,
                      String type, String title, String subTitle, String body, String ttl) {
        // Kotlin's checkNotNullParameter throws when given null, with the name string in the
        // message, so a null argument stops construction before any field is written.
        Intrinsics.checkNotNullParameter(actionButton, "actionButton");
        Intrinsics.checkNotNullParameter(attrParams, "attrParams");
        Intrinsics.checkNotNullParameter(carousel, "carousel");
        Intrinsics.checkNotNullParameter(appInboxCategory, "appInboxCategory");
        Intrinsics.checkNotNullParameter(deeplink, "deeplink");
        Intrinsics.checkNotNullParameter(mediaUrl, "mediaUrl");
        Intrinsics.checkNotNullParameter(publishedDate, "publishedDate");
        Intrinsics.checkNotNullParameter(scheduledDate, "scheduledDate");
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(trid, "trid");
        Intrinsics.checkNotNullParameter(tridOriginal, "tridOriginal");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subTitle, "subTitle");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(ttl, "ttl");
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
    public SMTPayload(List<SMTActionButton> actionButton, SMTAttrParams attrParams, ArrayList<SMTCarousel> carousel, String appInboxCategory, String deeplink, String mediaUrl, String publishedDate, String scheduledDate, long timestamp, String status, String trid, String tridOriginal, String type, String title, String subTitle, String body, String ttl, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits follow parameter order: 1 selects actionButton, 256 selects timestamp, and 65536
        // selects ttl. For example, mask 257 (256 | 1) takes actionButton from CollectionsKt.emptyList() and sets
        // timestamp to -1L, while the other 15 arguments are used as given.
        this((defaultsMask & 1) != 0 ? CollectionsKt.emptyList() : actionButton, (defaultsMask & 2) != 0 ? new SMTAttrParams(null, null, null, null, 15, null) : attrParams, (defaultsMask & 4) != 0 ? new ArrayList<>() : carousel, (defaultsMask & 8) != 0 ? "" : appInboxCategory, (defaultsMask & 16) != 0 ? "" : deeplink, (defaultsMask & 32) != 0 ? "" : mediaUrl, (defaultsMask & 64) != 0 ? "" : publishedDate, (defaultsMask & 128) != 0 ? "" : scheduledDate,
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

    /**
     * Returns the stored ArrayList itself, not a copy: items added to the returned list appear in
     * this payload and in its toString output.
     */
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

    /**
     * Returns -1 for a payload whose timestamp came from the mask default and was never set. One
     * case is a parsed message with no readable "timestamp" key.
     */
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
        // Every object-typed setter passes its value to Intrinsics.checkNotNullParameter under the name "<set-?>" before
        // storing it.
        Intrinsics.checkNotNullParameter(actionButton, "<set-?>");
        this.actionButton = actionButton;
    }

    public final void setAppInboxCategory(String appInboxCategory) {
        Intrinsics.checkNotNullParameter(appInboxCategory, "<set-?>");
        this.appInboxCategory = appInboxCategory;
    }

    public final void setAttrParams(SMTAttrParams attrParams) {
        Intrinsics.checkNotNullParameter(attrParams, "<set-?>");
        this.attrParams = attrParams;
    }

    public final void setBody(String body) {
        Intrinsics.checkNotNullParameter(body, "<set-?>");
        this.body = body;
    }

    /**
     * Replaces the list reference without clearing or merging the old list, so anyone holding the
     * old list from getCarousel keeps its contents.
     */
    public final void setCarousel(ArrayList<SMTCarousel> carousel) {
        Intrinsics.checkNotNullParameter(carousel, "<set-?>");
        this.carousel = carousel;
    }

    public final void setDeeplink(String deeplink) {
        Intrinsics.checkNotNullParameter(deeplink, "<set-?>");
        this.deeplink = deeplink;
    }

    public final void setMediaUrl(String mediaUrl) {
        Intrinsics.checkNotNullParameter(mediaUrl, "<set-?>");
        this.mediaUrl = mediaUrl;
    }

    public final void setPublishedDate(String publishedDate) {
        Intrinsics.checkNotNullParameter(publishedDate, "<set-?>");
        this.publishedDate = publishedDate;
    }

    public final void setScheduledDate(String scheduledDate) {
        Intrinsics.checkNotNullParameter(scheduledDate, "<set-?>");
        this.scheduledDate = scheduledDate;
    }

    public final void setStatus(String status) {
        Intrinsics.checkNotNullParameter(status, "<set-?>");
        this.status = status;
    }

    public final void setSubTitle(String subTitle) {
        Intrinsics.checkNotNullParameter(subTitle, "<set-?>");
        this.subTitle = subTitle;
    }

    /**
     * No Intrinsics.checkNotNullParameter call here because the value is a primitive long. Any value is accepted, including
     * the -1 default.
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setTrid(String trid) {
        Intrinsics.checkNotNullParameter(trid, "<set-?>");
        this.trid = trid;
    }

    public final void setTridOriginal(String tridOriginal) {
        Intrinsics.checkNotNullParameter(tridOriginal, "<set-?>");
        this.tridOriginal = tridOriginal;
    }

    public final void setTtl(String ttl) {
        Intrinsics.checkNotNullParameter(ttl, "<set-?>");
        this.ttl = ttl;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    /**
     * Strings are wrapped in single quotes and nested objects use their own toString; tridOriginal
     * is labelled trid_original. For example, a default payload prints timestamp=-1 and title=''.
     */
    public String toString() {
        return "SMTPayload(actionButton=" + this.actionButton + ", attrParams=" + this.attrParams + ", carousel=" + this.carousel + ", appInboxCategory='" + this.appInboxCategory + "', deeplink='" + this.deeplink + "', mediaUrl='" + this.mediaUrl + "', publishedDate='" + this.publishedDate + "', timestamp=" + this.timestamp + ", status='" + this.status + "', trid='" + this.trid + "', trid_original='" + this.tridOriginal + "', type='" + this.type + "', title='" + this.title + "', subTitle='" + this.subTitle + "', body='" + this.body + "', ttl='" + this.ttl + "')";
    }
}
