/*
 * Wraps one ad's JSON together with the id of the unit it was fetched for. Every getter reads the
 * parsed object on demand, so a missing key yields org.json's default of 0 or "". Only the raw
 * text and the unit id go into a Parcel, and the JSON is parsed again when the object is rebuilt.
 */
package com.dallero.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as the server sent it, kept whole as JSON so it travels through the intent to ADView.
 * The server's ad JSON: id, type (1 video), video, page, link, orientation, code, reward, message.
 */
public class AdObject implements AdRequest, Parcelable {
    private final String json;
    private final String unitId;
    private final JSONObject data;

    /** The ad in json, fetched for unitId; a JSON without an id is no ad and throws. */
    public AdObject(String json, String unitId) throws JSONException {
        // Both the raw text and the parsed object are kept: the text is what gets parcelled and
        // what getAdJson returns.
        this.json = json;
        this.unitId = unitId;
        this.data = new JSONObject(json);
        if (!data.has("id")) {
            throw new JSONException("no ad");
        }
    }

    public String getAdId() {
        // A numeric id comes back in text form, so an id of 42 gives "42".
        return data.optString("id");
    }

    @Override
    public String getAdUnitId() {
        return unitId;
    }

    /** 1 is a video ad; anything else an image (web page) ad. */
    public int getAdType() {
        return data.optInt("type");
    }

    public String getPageUrl() {
        return data.optString("page");
    }

    public String getLink() {
        return data.optString("link");
    }

    /** The orientation the ad is made for, as in Configuration (0 when any). */
    public int getOrientation() {
        return data.optInt("orientation");
    }

    public String getCode() {
        return data.optString("code");
    }

    public String getMessage() {
        // Falls back to "ad is ready" when the server sends no message.
        return data.optString("message", "ad is ready");
    }

    @Override
    public String getVideoUrl() {
        return data.optString("video");
    }

    @Override
    public String getAdJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CREATOR must match this write order: json first, unit id second.
        dest.writeString(json);
        dest.writeString(unitId);
    }

    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel source) {
            try {
                return new AdObject(source.readString(), source.readString());
            } catch (JSONException e) {
                // A parcel whose JSON cannot be parsed, or has no id, yields null instead of
                // throwing.
                return null;
            }
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };
}
