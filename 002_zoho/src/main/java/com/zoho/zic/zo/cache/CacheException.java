/*
 * Cache errors are connection exceptions that carry a fixed error code, an optional cause and
 * optional extra info. Codes exist only as the constants below, because their constructors are
 * private.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.connection.ConnectionException;

public class CacheException extends ConnectionException {

    private static final long serialVersionUID = -8831780729887919630L;

    /**
     * Passes a null cause and null info down the chain to the three-argument constructor.
     */
    public CacheException(CacheErrorCode code) {
        this(code, null);
    }

    public CacheException(CacheErrorCode code, Throwable th) {
        this(code, th, null);  
    }
    
    public CacheException(CacheErrorCode code, Throwable th, String info) {
        super(code, th, info);
    }

    // CACHE_ERROR_CODES
    public static class CacheErrorCode extends ConnectionException.ConnectionErrorCode {
        private CacheErrorCode(String code, String description) {
            super(code, description);
        }
        private CacheErrorCode(String code, String description, int httpResponseCode) {
            super(code, description, httpResponseCode);

        }

        // CACHE ERRORS
        public static final CacheErrorCode C101 = new CacheErrorCode("C101", "General Cache Error");
        public static final CacheErrorCode C102 = new CacheErrorCode("C102", "Cache not inited");
        public static final CacheErrorCode C103 = new CacheErrorCode("C103", "Cache Pool Name not valid");
        public static final CacheErrorCode C104 = new CacheErrorCode("C104", "Cache Cluster Not found");
        public static final CacheErrorCode C105 = new CacheErrorCode("C105", "Invalid Cache Handler");
        public static final CacheErrorCode C106 = new CacheErrorCode("C106", "Cache Connection Exception");
        public static final CacheErrorCode C107 = new CacheErrorCode("C107", "Nodes not present");
        public static final CacheErrorCode C108 = new CacheErrorCode("C108", "Could not get node for key");
        public static final CacheErrorCode C109 = new CacheErrorCode("C109", "Default shard not present");
        public static final CacheErrorCode C110 = new CacheErrorCode("C110", "Method not supported yet");

        public static final CacheErrorCode CC101 = new CacheErrorCode("CC101", "Cache implementation not done properly");
        public static final CacheErrorCode CC102 = new CacheErrorCode("CC102", "ClusterHash should not be null");
        public static final CacheErrorCode CC103 = new CacheErrorCode("CC103", "No Range matches the specific key");


        public static final CacheErrorCode CS101 = new CacheErrorCode("CS101", "Script not found");

        //Cache Key Errors
        public static final CacheErrorCode CK101 = new CacheErrorCode("CK101", "Invalid Cache Key");
        public static final CacheErrorCode CK102 = new CacheErrorCode("CK102", "Wrong params sent");

    }
    
  
}
