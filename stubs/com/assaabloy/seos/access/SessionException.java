/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access;

public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
