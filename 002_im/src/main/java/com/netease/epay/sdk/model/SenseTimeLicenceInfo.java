/*
 * Wraps an optional nested face-detection licence record; its getters return an empty string when
 * the record is absent.
 */
package com.netease.epay.sdk.model;

public class SenseTimeLicenceInfo {
    private Info faceDetectLicenceInfo;
    private static class Info{
        public String licenceDownloadUrl;

        public String licenceMd5;
    }


    public String getLicenceDownloadUrl(){
        // Only the wrapper is null-checked, so a present record with an unset field still returns
        // null.
        if(faceDetectLicenceInfo != null)
        return faceDetectLicenceInfo.licenceDownloadUrl;
        else
        return "";
    }

    public String getLicenceMd5(){
        if(faceDetectLicenceInfo != null)
        return faceDetectLicenceInfo.licenceMd5;
        else
        return "";
    }

}
