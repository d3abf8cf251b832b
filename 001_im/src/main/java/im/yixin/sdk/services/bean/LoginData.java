/*
 * Holds a logged-in user's session as a Parcelable so it can travel between Android components: a
 * token, profile and verification fields, a coin balance, an age and a list of SmallAccounts.
 * writeToParcel and the Parcel constructor handle the same seventeen values in the same order, and
 * SmallAccounts supplies its own CREATOR for the nested list. The only constructor shown takes a
 * Parcel, so instances come from CREATOR.createFromParcel. Getters turn null into the empty
 * string, except that forceRealName gives "1" and the list gives a fresh empty list.
 */
package im.yixin.sdk.services.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LoginData implements Parcelable {
    /**
     * 登录令牌
     */
    private String token;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 佣兽币余额
     */
    private String remain;

    /**
     * 是否实名
     */
    private String isProve;

    /**
     * 真实姓名
     */
    private String realName;

    /**
     * 身份证
     */
    private String cardId;

    /**
     * 头像
     */
    private String portrait;

    /**
     * 是否设置过支付密码
     */
    private String hasPayPwd;

    /**
     * 账号启用时间
     */
    private String activeTime;

    /**
     * 登录成功数据
     */
    private String loginSuccessData;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 是否强制实名验证 1和其他值是不验证实名 0是强制
     */
    private String forceRealName;

    /**
     * 公安验证是否通过
     */
    private String isPublicVerification;


    /**
     * Android needs this static field, named exactly CREATOR, to rebuild LoginData objects and
     * arrays from a Parcel.
     */
    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public final LoginData createFromParcel(Parcel source) {
            return new LoginData(source);
        }

        @Override
        public final LoginData[] newArray(int size) {
            // Allocates an array of the given size with every slot null, and the caller fills the
            // slots afterwards.
            return new LoginData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: fifteen strings, then age,
     * then the list. Parcel data carries no field names, so adding, removing or reordering a field
     * on only one side shifts every later read and corrupts the object.
     */
    protected LoginData(Parcel in) {
        token = in.readString();
        userId = in.readString();
        userName = in.readString();
        mobile = in.readString();
        remain = in.readString();
        isProve = in.readString();
        realName = in.readString();
        cardId = in.readString();
        portrait = in.readString();
        hasPayPwd = in.readString();
        activeTime = in.readString();
        loginSuccessData = in.readString();
        birthday = in.readString();
        forceRealName = in.readString();
        isPublicVerification = in.readString();
        age = in.readInt();
        // A list written as null comes back as null here, and getSmallAccounts covers that case by
        // returning an empty list.
        smallAccounts = in.createTypedArrayList(SmallAccounts.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(mobile);
        dest.writeString(remain);
        dest.writeString(isProve);
        dest.writeString(realName);
        dest.writeString(cardId);
        dest.writeString(portrait);
        dest.writeString(hasPayPwd);
        dest.writeString(activeTime);
        dest.writeString(loginSuccessData);
        dest.writeString(birthday);
        dest.writeString(forceRealName);
        dest.writeString(isPublicVerification);
        dest.writeInt(age);
        // Writes the list's size and then each element through SmallAccounts.writeToParcel, which
        // is why the reader needs SmallAccounts.CREATOR.
        dest.writeTypedList(smallAccounts);
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors or other special objects.
        return 0;
    }

    /**
     * 小号列表
     */
    private List<SmallAccounts> smallAccounts;

    /**
     * Declared after the Parcel code but still read and written by it. An unset age is 0 and
     * travels through the Parcel like any other int.
     */
    private int age;

    /**
     * 账号启用时间
     */
    public String getActiveTime() {
        if (activeTime == null) {
            return "";
        } else {
            return activeTime;
        }
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    /**
     * 生日
     */
    public String getBirthday() {
        if (birthday == null) {
            return "";
        } else {
            return birthday;
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 身份证
     */
    public String getCardId() {
        if (cardId == null) {
            return "";
        } else {
            return cardId;
        }
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * 是否强制实名验证 1和其他值是不验证实名 0是强制
     */
    public String getForceRealName() {
        // Unlike the other String getters, this one falls back to "1" rather than the empty
        // string, so an unset field reads as the non-forced case.
        if (forceRealName == null) {
            return "1";
        } else {
            return forceRealName;
        }
    }

    public void setForceRealName(String forceRealName) {
        this.forceRealName = forceRealName;
    }

    /**
     * 是否设置过支付密码
     */
    public String getHasPayPwd() {
        if (hasPayPwd == null) {
            return "";
        } else {
            return hasPayPwd;
        }
    }

    public void setHasPayPwd(String hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }

    /**
     * 是否实名
     */
    public String getIsProve() {
        if (isProve == null) {
            return "";
        } else {
            return isProve;
        }
    }

    public void setIsProve(String isProve) {
        this.isProve = isProve;
    }

    /**
     * 公安验证是否通过
     */
    public String getIsPublicVerification() {
        if (isPublicVerification == null) {
            return "";
        } else {
            return isPublicVerification;
        }
    }

    public void setIsPublicVerification(String isPublicVerification) {
        this.isPublicVerification = isPublicVerification;
    }

    /**
     * 登录成功数据
     */
    public String getLoginSuccessData() {
        if (loginSuccessData == null) {
            return "";
        } else {
            return loginSuccessData;
        }
    }

    public void setLoginSuccessData(String loginSuccessData) {
        this.loginSuccessData = loginSuccessData;
    }

    /**
     * 手机号
     */
    public String getMobile() {
        if (mobile == null) {
            return "";
        } else {
            return mobile;
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 头像
     */
    public String getPortrait() {
        if (portrait == null) {
            return "";
        } else {
            return portrait;
        }
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * 真实姓名
     */
    public String getRealName() {
        if (realName == null) {
            return "";
        } else {
            return realName;
        }
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * 佣兽币余额
     */
    public String getRemain() {
        if (remain == null) {
            return "";
        } else {
            return remain;
        }
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    /**
     * 小号列表
     */
    public List<SmallAccounts> getSmallAccounts() {
        // When the field is null, each call returns a new empty list without storing it, so items
        // added to that list are lost. Call setSmallAccounts to keep them.
        if (smallAccounts == null) {
            return new ArrayList<>();
        } else {
            return smallAccounts;
        }
    }

    public void setSmallAccounts(List<SmallAccounts> smallAccounts) {
        this.smallAccounts = smallAccounts;
    }

    /**
     * 登录令牌
     */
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

    /**
     * 用户id
     */
    public String getUserId() {
        if (userId == null) {
            return "";
        } else {
            return userId;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 用户名
     */
    public String getUserName() {
        if (userName == null) {
            return "";
        } else {
            return userName;
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * A plain int with no null case, so it is 0 when never set or when the Parcel carried 0.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
