/*
 * Holds a channel's extra data, which is carried as Base64-encoded JSON. fromJson and
 * toEncodedJson are inverses, so a value encoded by toEncodedJson reads back unchanged.
 */
package im.yixin.gamesdk.channel;

import im.yixin.common.log.Logger;
import im.yixin.common.util.Base64Codec;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelExtra {
    String distributionNo;

    /**
     * Decodes the Base64 to UTF-8 text before parsing; invalid JSON yields null, and a missing
     * distributionNo leaves the field null.
     */
    public static ChannelExtra fromJson(String string) {
        string = Base64Codec.decodeToUtf8(string);
        try {
            JSONObject json = new JSONObject(string);
            ChannelExtra extra = new ChannelExtra();
            if (json.has("distributionNo")) {
                extra.setDistributionNo(json.getString("distributionNo"));
            }
            Logger.info("ChannelExtra:" + extra.toString());
            return extra;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDistributionNo() {
        return distributionNo;
    }

    public void setDistributionNo(String distributionNo) {
        this.distributionNo = distributionNo;
    }

    public String toEncodedJson() {
        try {
            JSONObject json = new JSONObject();
            // A null distributionNo makes JSONObject.put drop the key, so the encoded form is of
            // {} and decodes back to null.
            json.put("distributionNo", getDistributionNo());
            return Base64Codec.encode(json.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        return "ChannelExtra{" +
                "distributionNo='" + distributionNo + '\'' +
                '}';
    }
}
