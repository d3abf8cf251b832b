/*
 * Wraps a response as a code and message pair plus a nested Data record that carries app identity,
 * update, download and ad settings. Every value is kept as set, with no parsing or checks, and all
 * values except the three booleans stay text. Callers read the envelope first and then reach Data
 * through getData, which returns null if no Data was set. Within Data only the URL and ad getters
 * replace null with the empty string, so the rest need their own null checks.
 */
package im.yixin.sdk.services.bean;

public class InitBean {

    /**
     * Kept as text, and this class never compares or interprets it, so any success test lives with
     * the caller.
     */
    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the nested record as stored, with no empty default, so null means no Data was
     * attached.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Being a static nested class, Data can be built on its own, without an enclosing InitBean
     * instance, and later attached with setData.
     */
    public static class Data {

        private String rowId;
        private String appId;
        private String appUsername;
        private String userFlag;
        private String appKey;
        private String caName;
        private String createTime;
        /**
         * Held as text rather than as a boolean, so whatever value was set is passed through
         * unchanged.
         */
        private String bbsSwitch;
        private String gameNewVersion;
        /**
         * The three boolean fields default to false when never set, so a missing value reads the
         * same as an explicit false.
         */
        private boolean updateForceFlag;
        private boolean updateFlag;
        private String downUrl;
        private String gamePackageSize;
        private String updateTipInfo;
        private String gameName;
        private String wxPayDomain;
        private String appDownloadUrl;
        private String officialUrl;
        private boolean usernameRegistFlag;
        private String adImg;
        private String adInfo;
        private String adFlag;


        /**
         * The String getters from here down to getWxPayDomain return the raw field, which stays
         * null until its setter runs.
         */
        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppUsername() {
            return appUsername;
        }

        public void setAppUsername(String appUsername) {
            this.appUsername = appUsername;
        }

        public String getUserFlag() {
            return userFlag;
        }

        public void setUserFlag(String userFlag) {
            this.userFlag = userFlag;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getCaName() {
            return caName;
        }

        public void setCaName(String caName) {
            this.caName = caName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getBbsSwitch() {
            return bbsSwitch;
        }

        public void setBbsSwitch(String bbsSwitch) {
            this.bbsSwitch = bbsSwitch;
        }

        public String getGameNewVersion() {
            return gameNewVersion;
        }

        public void setGameNewVersion(String gameNewVersion) {
            this.gameNewVersion = gameNewVersion;
        }

        public boolean isUpdateForceFlag() {
            return updateForceFlag;
        }

        public void setUpdateForceFlag(boolean updateForceFlag) {
            this.updateForceFlag = updateForceFlag;
        }

        public boolean isUpdateFlag() {
            return updateFlag;
        }

        public void setUpdateFlag(boolean updateFlag) {
            this.updateFlag = updateFlag;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getGamePackageSize() {
            return gamePackageSize;
        }

        public void setGamePackageSize(String gamePackageSize) {
            this.gamePackageSize = gamePackageSize;
        }

        public String getUpdateTipInfo() {
            return updateTipInfo;
        }

        public void setUpdateTipInfo(String updateTipInfo) {
            this.updateTipInfo = updateTipInfo;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getWxPayDomain() {
            return wxPayDomain;
        }

        public void setWxPayDomain(String wxPayDomain) {
            this.wxPayDomain = wxPayDomain;
        }

        /**
         * From here on the URL and ad String getters return the empty string instead of null, so a
         * caller can test them with isEmpty and no null check. The boolean getter that sits
         * between them has no such case.
         */
        public String getAppDownloadUrl() {
            if (appDownloadUrl == null) {
                return "";
            } else {
                return appDownloadUrl;
            }
        }

        public void setAppDownloadUrl(String appDownloadUrl) {
            this.appDownloadUrl = appDownloadUrl;
        }

        public String getOfficialUrl() {
            if (officialUrl == null) {
                return "";
            } else {
                return officialUrl;
            }
        }

        public void setOfficialUrl(String officialUrl) {
            this.officialUrl = officialUrl;
        }

        public boolean isUsernameRegistFlag() {
            return usernameRegistFlag;
        }

        public void setUsernameRegistFlag(boolean usernameRegistFlag) {
            this.usernameRegistFlag = usernameRegistFlag;
        }

        public String getAdImg() {
            if (adImg == null) {
                return "";
            } else {
                return adImg;
            }
        }

        public void setAdImg(String adImg) {
            this.adImg = adImg;
        }

        /**
         * The flag is text, so a caller compares it as a string, and an unset flag reads as the
         * empty string here.
         */
        public String getAdFlag() {
            if (adFlag == null) {
                return "";
            } else {
                return adFlag;
            }
        }

        public void setAdFlag(String adFlag) {
            this.adFlag = adFlag;
        }

        public String getAdInfo() {
            if (adInfo == null) {
                return "";
            } else {
                return adInfo;
            }
        }

        public void setAdInfo(String adInfo) {
            this.adInfo = adInfo;
        }
    }
}
