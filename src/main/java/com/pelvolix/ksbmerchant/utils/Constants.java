/*
 * Holds the shared key string under which a launch bundle is passed.
 */
package com.pelvolix.ksbmerchant.utils;

public class Constants {

    public static final String EXTRA_BUNDLE = "launchBundle";

}
