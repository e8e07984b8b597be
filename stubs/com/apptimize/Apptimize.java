/*
 * Stand-in for the A/B testing SDK, which no package registry serves. It has only the members the
 * app calls, and they do nothing. The app reads its A/B values through its own ApptimizeHelper.
 */
package com.apptimize;

public final class Apptimize {

    private Apptimize() {
    }

    public static void setUserAttribute(String attributeName, String attributeValue) {
    }

    public static void setUserAttribute(String attributeName, boolean attributeValue) {
    }

    public static void disable() {
    }
}
