/*
 * Measures how long a TCP connect to port 80 of a host takes. It returns the elapsed milliseconds,
 * or -1 when the connect fails or exceeds the 5-second timeout.
 */
package com.netease.httpdns.score.speedtest.impl;

import com.netease.httpdns.score.speedtest.BaseSpeedTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Socket80SpeedTest extends BaseSpeedTest {

    private static final int TIMEOUT = 5000; // ms

    @Override
    public int speedTest(String host) {

        long start;
        long end;
        Socket socket = null;

        try {
            start = System.currentTimeMillis();
            socket = new Socket();
            // InetSocketAddress resolves the host after start was taken, so the measured time
            // includes name resolution. An unresolvable host makes connect throw an IOException,
            // which leads to -1.
            socket.connect(new InetSocketAddress(host, 80), TIMEOUT);
            end = System.currentTimeMillis();
            // The finally block still closes the socket before this value reaches the caller. For
            // example, a connect that completes after 120 ms returns 120.
            return (int)(end - start);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
