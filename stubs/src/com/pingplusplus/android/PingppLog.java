/*
 * Stand-in for Ping++'s PingppLog (billing, not served).
 */
package com.pingplusplus.android;

public class PingppLog {
    public static boolean DEBUG = false;
}
