/*
 * Builds links to the web site by joining a host prefix, a path from string resources and a
 * redirector parameter string that carries a URL-encoded JSON object. buildWebUrl drives each
 * public getter: it checks whether the target is a payment page, and only then lets
 * buildRedirectParams add the session token. UrlSourceEvent gives the event names that the JSON
 * carries.
 */
package com.zentarix.client.utility;

import android.content.Context;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.WebUrls;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;

import deeplink.DeepLinkBuilder;
import locator.ServiceLocator;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An utility class for building web URLs with some application related parameters.
 */
public class WebUrlBuilder {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    public enum UrlSourceEvent {

        CameraConfigure,
        CameraAddCloudRecording,
        CameraCloudRecordingManage,
        CameraAdvancedTariffProposalEvent,
        VideoRecordingProposalEvents,
        VideoRecordingProposalArchive;

        /**
         * Gives the event name sent to the web side; both VideoRecordingProposal constants share
         * one name. Each of the six constants has a case, so the exception is reached only by a
         * constant without one.
         */
        @Override
        public String toString() {
            String event = null;

            switch (this) {
                case CameraConfigure:
                    event = "camera-configure";
                    break;
                case CameraAdvancedTariffProposalEvent:
                    event = "camera-advanced-tariff-proposal";
                    break;
                case CameraCloudRecordingManage:
                    event = "camera-cloud-recording-manage";
                    break;
                case CameraAddCloudRecording:
                    event = "camera-add-cloud-recording";
                    break;
                case VideoRecordingProposalEvents:
                case VideoRecordingProposalArchive:
                    event = "event-video-recording-proposal";
                    break;
            }

            if (event == null) {
                throw new IllegalArgumentException("Unknown source event type");
            }

            return event;
        }
    }

    public static String getCloudArchiveUrl(Context context, UrlSourceEvent sourceEvent, String serverId,
                                            String cameraId, String appVersion) {
        return buildWebUrl(context, R.string.cloudArchiveUrl, sourceEvent.toString(), serverId, cameraId, appVersion);
    }

    public static String getDownloadsUrl(Context context, String appVersion) {
        // Resource-only links carry no event, server or camera, so their JSON holds only the
        // client details and maybe a session.
        return buildWebUrlForResource(context, R.string.downloads, appVersion);
    }

    public static String getPayUrl(Context context, String appVersion) {
        return buildWebUrlForResource(context, R.string.payUrl, appVersion);
    }

    public static String getPrivacyUrl(Context context, String appVersion) {
        return buildWebUrlForResource(context, R.string.privacyUrl, appVersion);
    }

    public static String buildRedirectorUrl(Context context, String sourceEvent, String serverId,
                                            String cameraId, String appVersion,
                                            boolean includeSession) {

        String extraData = buildRedirectParams(sourceEvent, serverId, cameraId, appVersion, includeSession);

        // The resource format takes the language code first and the encoded JSON second.
        return String.format(context.getString(R.string.redirectorUrlParamsFormat), AppUtils.getLanguageCode(), extraData);
    }

    public static String getTariffUrl(Context context, UrlSourceEvent sourceEvent, String serverId, String cameraId,
                                      String appVersion) {
        return buildWebUrl(context, R.string.tariffUrl, sourceEvent.toString(), serverId, cameraId, appVersion);
    }

    public static String getTosUrl(Context context, String appVersion) {
        return buildWebUrlForResource(context, R.string.tosUrl, appVersion);
    }

    /**
     * Builds {"session"?, "src":{"client":{"type","platform","version"}, "event"?}, "action"?,
     * "cameras"?} and URL-encodes it as UTF-8. A JSON or encoding error is logged and "" is
     * returned.
     */
    public static String buildRedirectParams(String sourceEvent, String serverId, String cameraId, String appVersion,
                                             boolean includeSession) {
        String dataParam = "";

        final JSONObject data = new JSONObject();

        try {
            ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(data);

            // The token goes in only when the caller asks and the SDK holds one.
            if (includeSession && networkSdk.hasAccessToken()) {
                data.put("session", DeepLinkBuilder.getAccessToken(networkSdk));
            }

            final JSONObject src = new JSONObject();
            final JSONObject client = new JSONObject();
            {
                client.put("type", "android");
                client.put("platform", "android");
                client.put("version", appVersion);

                src.put("client", client);
            }

            if (sourceEvent != null && (!kotlin.text.StringsKt.isBlank(sourceEvent))) {
                src.put("event", sourceEvent);
            }
            data.put("src", src);

            // Both ids must be non-blank to add the configure action; it maps server to a
            // one-camera list, e.g. {"s1":["7"]}.
            if (serverId != null && cameraId != null &&
                    !kotlin.text.StringsKt.isBlank(serverId) && !kotlin.text.StringsKt.isBlank(cameraId)) {

                if (serverId.length() > 0 && cameraId.length() > 0) {
                    data.put("action", "configure");

                    final JSONArray cameras = new JSONArray();
                    cameras.put(cameraId);

                    final JSONObject selfCams = new JSONObject();
                    selfCams.put(serverId, cameras);
                    data.put("cameras", selfCams);
                } else {
                    LOG.error("empty serverId=" + serverId + " or cameraId=" + cameraId);
                }
            }

            dataParam = URLEncoder.encode(data.toString(), "UTF-8");

            // The session token must not end up in the log
            LOG.debug("Extra data: " + (data.has("session") ? "[contains session, not logged]" : dataParam));

            return dataParam;
        } catch (JSONException e) {
            LOG.exception(e);
        } catch (UnsupportedEncodingException e) {
            LOG.exception(e);
        }

        return dataParam;
    }

    public static String buildWebUrlForResource(Context context, int urlStringId, String appVersion) {
        return buildWebUrl(context, urlStringId, null, null, null, appVersion);
    }

    public static String buildWebUrl(Context context, int urlStringId, String sourceEvent, String serverId,
                                     String cameraId, String appVersion) {
        String host = WebUrls.getWebUrlPrefix(context);
        String resourcePart = context.getResources().getString(urlStringId);

        String urlPrefix = host + resourcePart;

        boolean includeSession = isPaymentTarget(urlPrefix);

        String urlPart = buildRedirectorUrl(context, sourceEvent, serverId, cameraId, appVersion, includeSession);

        return urlPrefix + urlPart;
    }

    /**
     * Only these target values get the session token; every other URL is built without it.
     */
    private static boolean isPaymentTarget(String urlPrefix) {
        return urlPrefix.contains("target=my-tariff") ||
                urlPrefix.contains("target=pay") ||
                urlPrefix.contains("target=insight-info") ||
                urlPrefix.contains("target=switch-to-business-account");
    }
}
