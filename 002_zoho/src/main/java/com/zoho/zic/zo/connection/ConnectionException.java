/*
 * Wraps connection failures in a ZICException subtype that carries one of a fixed set of
 * connection error codes, an optional cause and an optional parameter string.
 */
package com.zoho.zic.zo.connection;

import com.zoho.zic.zo.ZICException;

public class ConnectionException extends ZICException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(ConnectionErrorCode errorCode) {
        // Delegates with no cause, and the parameter passed on to ZICException is null too.
        this(errorCode, null);
    }

    public ConnectionException(ConnectionErrorCode errorCode, Throwable cause) {
        super(errorCode, cause, null);
    }
    
    /**
     * The parameter string goes to ZICException as given; JedisConnection uses it to attach pool
     * statistics to a CON107 failure.
     */
    public ConnectionException(ConnectionErrorCode errorCode, Throwable cause, String parameter) {
        super(errorCode, cause, parameter);
    }

    /**
     * The constructors are protected, so codes come from the constants below or from subclasses
     * and same-package code. The three-argument form also sets an HTTP response code, which none
     * of these constants use.
     */
    public static class ConnectionErrorCode extends ZICErrorCode {

        protected ConnectionErrorCode(String code, String description) {
            super(code, description);
        }

        protected ConnectionErrorCode(String code, String description, int httpResponseCode) {
            super(code, description, httpResponseCode);
        }

        public static final ConnectionErrorCode CON100 = new ConnectionErrorCode("CON100", "General Connection Error");
        public static final ConnectionErrorCode CON101 = new ConnectionErrorCode("CON101", "Could not get a resource since the pool is exhausted");
        public static final ConnectionErrorCode CON102 = new ConnectionErrorCode("CON102", "Could not get a resource from the pool");
        public static final ConnectionErrorCode CON103 = new ConnectionErrorCode("CON103", "Could not return resource to the pool");
        public static final ConnectionErrorCode CON104 = new ConnectionErrorCode("CON104", "Could not return broken resource to the pool");
        public static final ConnectionErrorCode CON105 = new ConnectionErrorCode("CON105", "Could not destroy pool");
        public static final ConnectionErrorCode CON106 = new ConnectionErrorCode("CON106", "Error when adding object to pool");
        public static final ConnectionErrorCode CON107 = new ConnectionErrorCode("CON107", "Not able to get Connection");
    }
}
