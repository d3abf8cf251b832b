package com.dralato.release.api;

/**
 * Stand-in for the release SDK's server address. YYReleaseSDK replaces it with meta-data YY_BASE_URL when the
 * manifest gives one; the host name is pointed at this machine by the hosts file.
 */
public class Url {
    public static String BASE_URL = "http://release.example/";
}
