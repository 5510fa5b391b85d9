/*
 * Turns an inbox notification JSON string into an SMTInboxMessageData that carries an SMTPayload.
 * The public entry point stores the raw string, reads smtSrc, picks either the nested "smtPayload"
 * object or the top-level object as content, and passes it to parseSMTPayload. That method starts
 * from an all-defaults SMTPayload and overwrites fields key by key, handing arrays and attribute
 * objects to parseActionButtons, parseCarousel and parseAttrParams. Nearly every read has its own
 * try/catch that logs through SMTLogger and carries on, so a bad key costs only its own field.
 */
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

public final class SMTInboxMessageParser {
    /**
     * Log tag, used only by the entry point's outer error message.
     */
    private final String TAG;

    public SMTInboxMessageParser() {
        TAG = "SMTInboxMessageParser";
    }

    /**
     * Returns a new list on every call, and an empty array yields an empty list. Entries that are
     * not JSONObjects are skipped without logging, and an exception while building one button is
     * logged and costs only that entry. Example: [{"actionName":"Buy"}, 7] gives one button named
     * Buy.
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
                            // Mask 63 sets all six low bits, so every constructor argument takes
                            // its default and the setters below then overwrite. optString and
                            // optInt return "" and 0 for absent keys, so name, deeplink, aTyp and
                            // call-to-action always receive a value.
                            SMTActionButton actionButton = new SMTActionButton(null, null, 0, null, null, 0, 63, null);
                            String actionName = ((JSONObject) item).optString("actionName");
                            actionButton.setActionName(actionName);
                            String deeplink = ((JSONObject) item).optString("actionDeeplink");
                            actionButton.setActionDeeplink(deeplink);

                            int aTyp = ((JSONObject) item).optInt("aTyp");
                            actionButton.setATyp(aTyp);

                            String callToAction = ((JSONObject) item).optString("call_to_action");
                            actionButton.setCallToAction(callToAction);

                            // config is optional: when it is absent or not an object,
                            // optJSONObject returns null and the ctxt and app fields keep their
                            // constructor defaults.
                            JSONObject objConfig = ((JSONObject) item).optJSONObject("config");
                            if (objConfig != null) {
                                String ctxt = objConfig.optString("ctxt");
                                actionButton.setConfigCtxt(ctxt);

                                int oapp = objConfig.optInt("oapp", 0);
                                actionButton.setConfigApp(oapp);
                            }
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
     * Each of the four keys is read in its own try block, so a failure in one setter does not skip
     * the others; absent keys become "" through optString.
     */
    private final SMTAttrParams parseAttrParams(JSONObject jsonAttrParams) {
        SMTAttrParams smtAttrParams = new SMTAttrParams(null, null, null, null, 15, null);
        try {
            String sta = jsonAttrParams.optString("__sta");
            smtAttrParams.setSta(sta);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmId = jsonAttrParams.optString("__stm_id");
            smtAttrParams.setStmId(stmId);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmMedium = jsonAttrParams.optString("__stm_medium");
            smtAttrParams.setStmMedium(stmMedium);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        try {
            String stmSource = jsonAttrParams.optString("__stm_source");
            smtAttrParams.setStmSource(stmSource);
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
        return smtAttrParams;
    }

    /**
     * Walks the array the same way as parseActionButtons: non-object entries are dropped silently,
     * a failing entry is logged and skipped, and an empty array gives an empty list.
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
                            // Mask 63 defaults all six constructor arguments; only the four image
                            // fields are set below, so the other two keep those defaults.
                            SMTCarousel carousel = new SMTCarousel(null, null, null, null, null, 0, 63, null);
                            String imgTitle = ((JSONObject) item).optString("imgTitle");
                            carousel.setImgTitle(imgTitle);

                            String imgMsg = ((JSONObject) item).optString("imgMsg");
                            carousel.setImgMsg(imgMsg);

                            String imgUrl = ((JSONObject) item).optString("imgUrl");
                            carousel.setImgUrl(imgUrl);

                            String imgDeeplink = ((JSONObject) item).optString("imgDeeplink");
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
     * Never returns null. When a key is missing, the getJSONArray, getJSONObject, getString and
     * getLong calls throw, the inner catch logs it, and the field keeps its default from the
     * mask-131071 constructor.
     */
    private final SMTPayload parseSMTPayload(JSONObject jsonPayload, boolean isJourneyEnabled) {
        SMTPayload smtPayload = new SMTPayload(null, null, null, null, null, null, null, null, 0, null, null, null, null, null, null, null, null, 131071, null);
        try {
            String title = jsonPayload.optString("title", "");
            smtPayload.setTitle(title);

            // Nested content (isJourneyEnabled true) keeps its text under "body", and top-level
            // content keeps it under "message"; the other key is ignored.
            String body = isJourneyEnabled ? jsonPayload.optString("body", "") :
                    jsonPayload.optString("message", "");
            smtPayload.setBody(body);

            String hTTitle = jsonPayload.optString("htTitle", "");
            String hTBody = jsonPayload.optString("htBody", "");

            // A non-empty htTitle overrides the title read above. For example, title "Sale" with
            // htTitle "Offer" yields "Offer", while an empty or missing htTitle leaves "Sale".
            // htBody and htSTitle work the same way for body and subtitle.
            if (hTTitle.length() > 0) smtPayload.setTitle(hTTitle);

            if (hTBody.length() > 0) smtPayload.setBody(hTBody);

            String ttl = jsonPayload.optString("app_inbox_ttl");
            smtPayload.setTtl(ttl);

            String subTitle = jsonPayload.optString("subtitle", "");
            smtPayload.setSubTitle(subTitle);

            String hTSTitle = jsonPayload.optString("htSTitle", "");

            if (hTSTitle.length() > 0) smtPayload.setSubTitle(hTSTitle);

            try {
                // getJSONArray throws when the key is absent or not an array, and the catch then
                // leaves actionButton as the default empty list. attrParams and carousel below
                // follow the same rule.
                JSONArray jsonActionButton = jsonPayload.getJSONArray("actionButton");
                smtPayload.setActionButton(parseActionButtons(jsonActionButton));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                JSONObject jsonAttrParams = jsonPayload.getJSONObject("attrParams");
                smtPayload.setAttrParams(parseAttrParams(jsonAttrParams));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                JSONArray jsonArrayCarousel = jsonPayload.getJSONArray("carousel");
                smtPayload.setCarousel(parseCarousel(jsonArrayCarousel));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String appInboxCategory = jsonPayload.optString("app_inbox_category", "");
                smtPayload.setAppInboxCategory(appInboxCategory);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // Unlike the opt calls, getString throws on a missing key, so deeplink then stays
                // "".
                String deeplink = jsonPayload.getString("deeplink");
                smtPayload.setDeeplink(deeplink);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // Nested content names the media key "mediaUrl", and top-level content names it
                // "image".
                String mediaUrl = isJourneyEnabled ? jsonPayload.getString("mediaUrl") : jsonPayload.getString("image");
                smtPayload.setMediaUrl(mediaUrl);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // getLong throws when timestamp is absent or cannot be read as a number, leaving
                // the default -1.
                smtPayload.setTimestamp(jsonPayload.getLong("timestamp"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String publishedDate = jsonPayload.optString("publishedDate", "");
                smtPayload.setPublishedDate(publishedDate);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String scheduledDate = jsonPayload.optString("schDt", "");
                smtPayload.setScheduledDate(scheduledDate);
            } catch (Exception e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }

            try {
                String status = jsonPayload.getString("status");
                smtPayload.setStatus(status);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // Both trid fields take the same value. When the key is missing, the first
                // getString throws, so neither field is set and both stay "".
                String trId = jsonPayload.getString("trid");
                smtPayload.setTrid(trId);
                smtPayload.setTridOriginal(jsonPayload.getString("trid"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                String type = jsonPayload.getString("type");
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
     * A null notifData makes checkNotNullParameter throw. Otherwise parse failures are caught and
     * logged, and the returned object holds whatever was set before them.
     */
    public final SMTInboxMessageData parseInboxMessageJson$SmartechAppInbox_prodRelease(String notifData) {
        Intrinsics.checkNotNullParameter(notifData, "notifData");
        SMTInboxMessageData inboxMessageData = new SMTInboxMessageData();

        try {
            // The raw string is stored before parsing, so it is kept even when the JSONObject
            // constructor rejects invalid JSON and control jumps to the outer catch.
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
                    // If smtPayload exists but is not an object, getJSONObject throws and
                    // setSmtPayload is skipped entirely.
                    JSONObject smtPayloadObject = parentObject.getJSONObject("smtPayload");
                    jsonSmtPayload = parseSMTPayload(smtPayloadObject, isJourneyEnabled);
                } else {
                    jsonSmtPayload = parseSMTPayload(parentObject, isJourneyEnabled);
                }

                inboxMessageData.setSmtPayload(jsonSmtPayload);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }

            try {
                // getString throws when smtCustomPayload is absent, so the custom payload is set
                // only when the key exists.
                inboxMessageData.setSmtCustomPayload(parentObject.getString("smtCustomPayload"));
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        } catch (Throwable t) {
            // Reached when the JSONObject constructor fails. All later steps are then skipped, and
            // only the raw string has been stored.
            SMTLogger.INSTANCE.printStackTrace(t);
            SMTLogger.INSTANCE.e(TAG, "error while parsing inbox paylaod : " + t);
        }

        return inboxMessageData;
    }
}
