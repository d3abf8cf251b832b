/*
 * Resolves a domain through the system resolver and returns its addresses as text, or null when
 * resolution fails or yields nothing.
 */
package com.netease.httpdns.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LocalDNSUtil {

    public static List<String> getLocalDomainIp(String domain) {
        InetAddress[] ipAddresses = null;
        try {
            // Any of the three caught exceptions leaves ipAddresses null, so the method returns
            // null instead of throwing.
            ipAddresses = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (ipAddresses != null) {
            if (ipAddresses.length == 0) {
                // Callers never get an empty list, only null, so a null check covers both the
                // failure and the no-address cases.
                return null;
            }
            List<String> result = new ArrayList<String>(ipAddresses.length);
            for (InetAddress ipAddress : ipAddresses) {
                result.add(ipAddress.getHostAddress());
            }
            return result;
        }

        return null;
    }

}
