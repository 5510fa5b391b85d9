package com.pritanor.android.smartechappinbox.network.parser;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.network.model.SMTActionButton;
import com.pritanor.android.smartechappinbox.network.model.SMTAttrParams;
import com.pritanor.android.smartechappinbox.network.model.SMTCarousel;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTPayload;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns an inbox notification JSON string into SMTInboxMessageData. Each field is read inside its
 * own try block, so a failure on one field only logs the error. That field keeps its default and
 * parsing continues with the next one.
 */
public final class SMTInboxMessageParser {
    private final String TAG;

    public SMTInboxMessageParser() {
        TAG = "SMTInboxMessageParser";
    }

    /**
     * Entries that are not JSON objects are skipped. An entry that throws is logged and left out,
     * and the loop continues with the next index. An empty array gives an empty list.
     */
    private final ArrayList<SMTActionButton> parseActionButtons(JSONArray jsonArrayActionButtons) {
        ArrayList<SMTActionButton> actionButtons = new ArrayList<>();
        try {
            if (jsonArrayActionButtons.length() > 0) {
                int jsonArrayLength = jsonArrayActionButtons.length();
                for (int i = 0; i < jsonArrayLength; i++) {
                    Object item = jsonArrayActionButtons.get(i);
                    try {
                        if (item instanceof JSONObject) {
                            // 63 sets the six low mask bits, so all six constructor arguments
                            // start at their defaults before the fields below are filled in.
                            SMTActionButton actionButton = new SMTActionButton(null, null, 0, null, null, 0, 63, null);
                            String actionName = ((JSONObject) item).optString("actionName");
                            Intrinsics.checkNotNullExpressionValue(actionName, "item.optString(SMTInboxC\u2026ts.INBOX_ACTION_NAME_KEY)");
                            actionButton.setActionName(actionName);
                            String deeplink = ((JSONObject) item).optString("actionDeeplink");
                            Intrinsics.checkNotNullExpressionValue(deeplink, "item.optString(SMTInboxC\u2026NBOX_ACTION_DEEPLINK_KEY)");
                            actionButton.setActionDeeplink(deeplink);

                            // optInt gives 0 when the key is missing or not numeric.
                            int aTyp = ((JSONObject) item).optInt("aTyp");
                            actionButton.setATyp(aTyp);

                            String callToAction = ((JSONObject) item).optString("call_to_action");
                            Intrinsics.checkNotNullExpressionValue(callToAction, "item.optString(SMTInboxC\u2026CTION_CALL_TO_ACTION_KEY)");
                            actionButton.setCallToAction(callToAction);

                            // config is optional. When it is absent, the config text and app
                            // values keep their defaults.
                            JSONObject objConfig = ((JSONObject) item).optJSONObject("config");
                            if (objConfig != null) {
                                String ctxt = objConfig.optString("ctxt");
                                Intrinsics.checkNotNullExpressionValue(ctxt, "objConfig.optString(SMTI\u2026X_ACTION_CONFIG_CTXT_KEY)");
                                actionButton.setConfigCtxt(ctxt);

                                int oapp = objConfig.optInt("oapp", 0);
                                actionButton.setConfigApp(oapp);
                            }
                            // Adding happens last, so an entry that throws part-way through is
                            // never added half-filled.
                            actionButtons.add(actionButton);
                        }
                    } catch (Throwable t) {
                        SMTLogger.INSTANCE.printStackTrace(t);
                    }
                }
            }
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        return actionButtons;
    }

    /**
     * Mask 15 sets all four bits, so every attribute starts at its default. Each key is read in
     * its own try block, and a missing key yields "" from optString.
     */
    private final SMTAttrParams parseAttrParams(JSONObject jsonAttrParams) {
        SMTAttrParams smtAttrParams = new SMTAttrParams(null, null, null, null, 15, null);
        try {
            String sta = jsonAttrParams.optString("__sta");
            Intrinsics.checkNotNullExpressionValue(sta, "jsonAttrParams.optString\u2026ts.INBOX_ATTRIBUTION_STA)");
            smtAttrParams.setSta(sta);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmId = jsonAttrParams.optString("__stm_id");
            Intrinsics.checkNotNullExpressionValue(stmId, "jsonAttrParams.optString\u2026nts.INBOX_ATTRIBUTION_ID)");
            smtAttrParams.setStmId(stmId);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmMedium = jsonAttrParams.optString("__stm_medium");
            Intrinsics.checkNotNullExpressionValue(stmMedium, "jsonAttrParams.optString\u2026INBOX_ATTRIBUTION_MEDIUM)");
            smtAttrParams.setStmMedium(stmMedium);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmSource = jsonAttrParams.optString("__stm_source");
            Intrinsics.checkNotNullExpressionValue(stmSource, "jsonAttrParams.optString\u2026INBOX_ATTRIBUTION_SOURCE)");
            smtAttrParams.setStmSource(stmSource);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        return smtAttrParams;
    }

    /**
     * Entries are skipped or dropped in the same way as in parseActionButtons. Only four of the
     * carousel's fields are set here; the rest keep the defaults from mask 63.
     */
    private final ArrayList<SMTCarousel> parseCarousel(JSONArray jsonArrayCarousel) {
        ArrayList<SMTCarousel> carousels = new ArrayList<>();

        try {
            if (jsonArrayCarousel.length() > 0) {
                int jsonArrayLength = jsonArrayCarousel.length();
                for (int i = 0; i < jsonArrayLength; i++) {
                    Object item = jsonArrayCarousel.get(i);
                    try {
                        if (item instanceof JSONObject) {
                            SMTCarousel carousel = new SMTCarousel(null, null, null, null, null, 0, 63, null);
                            String imgTitle = ((JSONObject) item).optString("imgTitle");
                            Intrinsics.checkNotNullExpressionValue(imgTitle, "item.optString(SMTInboxC\u2026X_CAROUSEL_IMG_TITLE_KEY)");
                            carousel.setImgTitle(imgTitle);

                            String imgMsg = ((JSONObject) item).optString("imgMsg");
                            Intrinsics.checkNotNullExpressionValue(imgMsg, "item.optString(SMTInboxC\u2026BOX_CAROUSEL_IMG_MSG_KEY)");
                            carousel.setImgMsg(imgMsg);

                            String imgUrl = ((JSONObject) item).optString("imgUrl");
                            Intrinsics.checkNotNullExpressionValue(imgUrl, "item.optString(SMTInboxC\u2026BOX_CAROUSEL_IMG_URL_KEY)");
                            carousel.setImgUrl(imgUrl);

                            String imgDeeplink = ((JSONObject) item).optString("imgDeeplink");
                            Intrinsics.checkNotNullExpressionValue(imgDeeplink, "item.optString(SMTInboxC\u2026AROUSEL_IMG_DEEPLINK_KEY)");
                            carousel.setImgDeeplink(imgDeeplink);

                            carousels.add(carousel);
                        }
                    } catch (Throwable t) {
                        SMTLogger.INSTANCE.printStackTrace(t);
                    }
                }
            }
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }

        return carousels;
    }

    /**
     * isJourneyEnabled selects the key names: "body"/"mediaUrl" when true, "message"/"image" when
     * false. All other keys are the same in both cases. The starting object uses the all-defaults
     * mask 131071.
     */
    private final SMTPayload parseSMTPayload(JSONObject jsonPayload, boolean isJourneyEnabled) {
        SMTPayload smtPayload = new SMTPayload(null, null, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, null, 131071, null);
        try {
            String title = jsonPayload.optString("title", "");
            Intrinsics.checkNotNullExpressionValue(title, "jsonPayload.optString(SM\u2026ants.INBOX_TITLE_KEY, \"\")");
            smtPayload.setTitle(title);

            String body = isJourneyEnabled ? jsonPayload.optString("body", "") :
                    jsonPayload.optString("message", "");
            Intrinsics.checkNotNullExpressionValue(body, isJourneyEnabled ? "{\n                jsonPa\u2026DY_KEY, \"\")\n            }" : "{\n                jsonPa\u2026GE_KEY, \"\")\n            }");
            smtPayload.setBody(body);

            String hTTitle = jsonPayload.optString("htTitle", "");
            String hTBody = jsonPayload.optString("htBody", "");

            // The htTitle/htBody values replace the plain title/body only when non-empty. This is
            // why the plain values must be read first.
            if (hTTitle.length() > 0) smtPayload.setTitle(hTTitle);

            if (hTBody.length() > 0) smtPayload.setBody(hTBody);

            String ttl = jsonPayload.optString("app_inbox_ttl");
            Intrinsics.checkNotNullExpressionValue(ttl, "jsonPayload.optString(SM\u2026xConstants.INBOX_TTL_KEY)");
            smtPayload.setTtl(ttl);

            String subTitle = jsonPayload.optString("subtitle", "");
            Intrinsics.checkNotNullExpressionValue(subTitle, "jsonPayload.optString(SM\u2026s.INBOX_SUBTITLE_KEY, \"\")");
            smtPayload.setSubTitle(subTitle);

            String hTSTitle = jsonPayload.optString("htSTitle", "");

            // Same override rule for the subtitle: a non-empty htSTitle wins over "subtitle".
            if (hTSTitle.length() > 0) smtPayload.setSubTitle(hTSTitle);

            try {
                // getJSONArray throws when the key is missing or not an array. The catch then
                // leaves actionButton at its default.
                JSONArray jsonActionButton = jsonPayload.getJSONArray("actionButton");
                Intrinsics.checkNotNullExpressionValue(jsonActionButton, "jsonPayload.getJSONArray\u2026.INBOX_ACTION_BUTTON_KEY)");
                smtPayload.setActionButton(parseActionButtons(jsonActionButton));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // A missing or non-object attrParams keeps the default SMTAttrParams, with all
                // four attributes at their defaults.
                JSONObject jsonAttrParams = jsonPayload.getJSONObject("attrParams");
                Intrinsics.checkNotNullExpressionValue(jsonAttrParams, "jsonPayload.getJSONObjec\u2026MT_ATTRIBUTE_PAYLOAD_KEY)");
                smtPayload.setAttrParams(parseAttrParams(jsonAttrParams));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                JSONArray jsonArrayCarousel = jsonPayload.getJSONArray("carousel");
                Intrinsics.checkNotNullExpressionValue(jsonArrayCarousel, "jsonPayload.getJSONArray\u2026tants.INBOX_CAROUSEL_KEY)");
                smtPayload.setCarousel(parseCarousel(jsonArrayCarousel));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String appInboxCategory = jsonPayload.optString("app_inbox_category", "");
                Intrinsics.checkNotNullExpressionValue(appInboxCategory, "jsonPayload.optString(SM\u2026s.INBOX_CATEGORY_KEY, \"\")");
                smtPayload.setAppInboxCategory(appInboxCategory);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // getString throws when the key is missing, and deeplink then stays "". This
                // differs from the optString reads above, which never leave the default in place.
                String deeplink = jsonPayload.getString("deeplink");
                Intrinsics.checkNotNullExpressionValue(deeplink, "jsonPayload.getString(SM\u2026tants.INBOX_DEEPLINK_KEY)");
                smtPayload.setDeeplink(deeplink);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // A missing media key leaves mediaUrl as "".
                String mediaUrl = isJourneyEnabled ? jsonPayload.getString("mediaUrl") : jsonPayload.getString("image");
                Intrinsics.checkNotNullExpressionValue(mediaUrl, isJourneyEnabled ? "jsonPayload.getString(SM\u2026ants.INBOX_MEDIA_URL_KEY)" : "jsonPayload.getString(SM\u2026ants.INBOX_IMAGE_URL_KEY)");
                smtPayload.setMediaUrl(mediaUrl);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // getLong throws when the key is missing or not convertible to a number, and
                // timestamp then stays -1.
                smtPayload.setTimestamp(jsonPayload.getLong("timestamp"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String publishedDate = jsonPayload.optString("publishedDate", "");
                Intrinsics.checkNotNullExpressionValue(publishedDate, "jsonPayload.optString(SM\u2026X_PUBLISHED_DATE_KEY, \"\")");
                smtPayload.setPublishedDate(publishedDate);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String scheduledDate = jsonPayload.optString("schDt", "");
                Intrinsics.checkNotNullExpressionValue(scheduledDate, "jsonPayload.optString(SM\u2026X_SCHEDULED_DATE_KEY, \"\")");
                smtPayload.setScheduledDate(scheduledDate);
            } catch (Exception e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }

            try {
                String status = jsonPayload.getString("status");
                Intrinsics.checkNotNullExpressionValue(status, "jsonPayload.getString(SM\u2026nstants.INBOX_STATUS_KEY)");
                smtPayload.setStatus(status);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String trId = jsonPayload.getString("trid");
                Intrinsics.checkNotNullExpressionValue(trId, "jsonPayload.getString(SM\u2026onstants.INBOX_TR_ID_KEY)");
                smtPayload.setTrid(trId);
                // Both fields come from the same "trid" key. If the first read throws, neither is
                // set.
                smtPayload.setTridOriginal(jsonPayload.getString("trid"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String type = jsonPayload.getString("type");
                Intrinsics.checkNotNullExpressionValue(type, "jsonPayload.getString(SM\u2026Constants.INBOX_TYPE_KEY)");
                smtPayload.setType(type);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }

        return smtPayload;
    }

    /**
     * The raw string is stored before parsing. If it is not valid JSON, the JSONObject constructor
     * throws, and the result carries only that raw text.
     */
    public final SMTInboxMessageData parseInboxMessageJson$SmartechAppInbox_prodRelease(String notifData) {
        Intrinsics.checkNotNullParameter(notifData, "notifData");
        SMTInboxMessageData inboxMessageData = new SMTInboxMessageData();

        try {
            inboxMessageData.setSmtJsonPayload(notifData);

            JSONObject parentObject = new JSONObject(notifData);

            try {
                inboxMessageData.setSmtSrc(parentObject.optString("smtSrc"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // Messages with an "smtPayload" object carry their content inside it; otherwise the content is at the top level
                boolean isJourneyEnabled = parentObject.has("smtPayload");
                SMTPayload jsonSmtPayload;
                if (isJourneyEnabled) {
                    JSONObject smtPayloadObject = parentObject.getJSONObject("smtPayload");
                    Intrinsics.checkNotNullExpressionValue(smtPayloadObject, "parentObject.getJSONObje\u2026ts.INBOX_SMT_PAYLOAD_KEY)");
                    // The payload object is parsed with journey key names. The top-level keys
                    // outside it, smtSrc and smtCustomPayload, are still read from parentObject.
                    jsonSmtPayload = parseSMTPayload(smtPayloadObject, isJourneyEnabled);
                } else {
                    // Without an "smtPayload" object the whole message is read as the payload,
                    // using the non-journey key names.
                    jsonSmtPayload = parseSMTPayload(parentObject, isJourneyEnabled);
                }

                inboxMessageData.setSmtPayload(jsonSmtPayload);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // getString throws when "smtCustomPayload" is missing, so the custom payload is
                // then never set.
                inboxMessageData.setSmtCustomPayload(parentObject.getString("smtCustomPayload"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            // After the stack trace, the error is also logged under TAG with the throwable's text
            // appended.
            SMTLogger.INSTANCE.e(tag, "error while parsing inbox paylaod : " + t);
        }

        return inboxMessageData;
    }
}
