/*
 * Holds one extra account under a login as an id, a token and a name, and is Parcelable so
 * LoginData can write and rebuild its list of them. The Parcel constructor reads the three strings
 * in the same order writeToParcel writes them, and each getter turns null into the empty string.
 */
package im.yixin.sdk.services.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SmallAccounts implements Parcelable {

    /**
     * 小号id
     */
    private String smallAccountId;

    /**
     * token
     */
    private String token;

    /**
     * 小号名称
     */
    private String smallAccountName;

    public static final Creator<SmallAccounts> CREATOR = new Creator<SmallAccounts>() {
        @Override
        public final SmallAccounts createFromParcel(Parcel source) {
            return new SmallAccounts(source);
        }

        @Override
        public final SmallAccounts[] newArray(int size) {
            return new SmallAccounts[size];
        }
    };

    /**
     * The read order must stay id, token, name to match writeToParcel, because a change on only
     * one side mixes up the fields.
     */
    public SmallAccounts(Parcel in) {
        smallAccountId = in.readString();
        token = in.readString();
        smallAccountName = in.readString();
    }

    /**
     * The no-arg constructor leaves every field null until the setters run, and the getters still
     * return the empty string for them.
     */
    public SmallAccounts() {

    }

    public String getSmallAccountId() {
        if (smallAccountId == null) {
            return "";
        } else {
            return smallAccountId;
        }
    }

    public void setSmallAccountId(String smallAccountId) {
        this.smallAccountId = smallAccountId;
    }

    public String getSmallAccountName() {
        if (smallAccountName == null) {
            return "";
        } else {
            return smallAccountName;
        }
    }

    public void setSmallAccountName(String smallAccountName) {
        this.smallAccountName = smallAccountName;
    }

    public String getToken() {
        if (token == null) {
            return "";
        } else {
            return token;
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallAccountId);
        dest.writeString(token);
        dest.writeString(smallAccountName);
    }
}
