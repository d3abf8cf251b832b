/*
 * Holds a service mobile value and a flag for whether ST OCR is on.
 */
package com.netease.epay.sdk.model;

public class CommonNotesData {

    public String serviceMobile;
    //是否开启了ST OCR功能

    public boolean isOpenSTOcr;


}
