/* Stand-in for the LeanCloud SDK (not served by Maven Central): error type of the in-memory SDK replacement. */
package com.avos.avoscloud;

/** An error reported by the (in-memory) cloud service, with the service's numeric code. */
public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The service error code, e.g. 101 object not found, 202 username taken, 401 unauthorized. */
    public int getCode() {
        return code;
    }
}
