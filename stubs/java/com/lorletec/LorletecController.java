/* Stand-in for the ad SDK (not served by Maven Central): global switches. */
package com.lorletec;

/** SDK-wide settings. */
public class LorletecController {

    /** True for the test environment; the stand-in always uses production. */
    public static boolean getEnvironment() {
        return false;
    }
}
