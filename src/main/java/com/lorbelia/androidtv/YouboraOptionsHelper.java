/*
 * Builds the Youbora Options for one video from its source URL and a metadata JSON object. Fixed
 * account, CDN and device values come from constants and the device's Build fields, and the rest
 * is copied from separate metadata keys. Each key is read in its own try block, so a missing key
 * only logs a stack trace and leaves that option unset while the other options are still filled
 * in.
 */
package com.lorbelia.androidtv;

import android.os.Build;
import android.os.Bundle;

import com.npaw.youbora.lib6.plugin.Options;

import org.json.JSONException;
import org.json.JSONObject;

public class YouboraOptionsHelper {

    private static final String ACCOUNT_CODE = "YOUR_ACCOUNT_CODE";
    private static final String CONTENT_CDN = "Level3";
    private static final String DEVICE_CODE = "AndroidTV";

    public Options createOptions(String source, JSONObject contentMetaData) {
        Options options = new Options();
        options.setAccountCode(ACCOUNT_CODE);
        options.setContentIsLive(false);
        options.setContentResource(source);
        options.setContentCdn(CONTENT_CDN);
        options.setParseHls(true);
        options.setDeviceCode(DEVICE_CODE);
        options.setDeviceModel(Build.MODEL);
        options.setDeviceOsVersion(Build.VERSION.RELEASE);
        options.setCustomDimension2(BuildConfig.VERSION_NAME);

        String type = "";
        try {
            type = contentMetaData.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // CDN node parsing is on only for a known, non-trailer type; a missing "type" leaves it
        // empty and turns parsing off.
        options.setParseCdnNode(!type.equals("") && !type.equals("trailer"));
        options.setProgram(type);

        try {
            options.setUsername(contentMetaData.getString("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            options.setContentStreamingProtocol(contentMetaData.getString("protocol"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            options.setContentTitle(contentMetaData.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            options.setCustomDimension1(contentMetaData.getString("rightType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The same "id" value is also placed in the metadata bundle below.
            options.setContentTransactionCode(contentMetaData.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle contentMetaDataBundle = new Bundle();

        try {
            contentMetaDataBundle.putString("id", contentMetaData.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The JSON key is "lang" but the bundle stores it as "language", the key
            // VideoPlayerService overwrites metadata beside when subtitles change.
            contentMetaDataBundle.putString("language", contentMetaData.getString("lang"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        options.setContentMetadata(contentMetaDataBundle);

        return options;
    }
}
