/*
 * Defines the exception used across the messaging code, together with its error codes. Each
 * exception carries a code, an optional cause and optional info text. It is a ConnectionException,
 * so callers that catch that type also get these.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.connection.ConnectionException;

public class MessageException extends ConnectionException {
    private static final long serialVersionUID = 1L;

    public MessageException(MessageErrorCode code) {
        this(code, null);
    }

    public MessageException(MessageErrorCode code, Throwable th) {
        this(code, th, null);
    }

    /**
     * The shorter constructors pass null for the missing cause and info; callers such as
     * MessageUtil put the topic name into info.
     */
    public MessageException(MessageErrorCode code, Throwable th, String info) {
        super(code, th, info);
    }

    /**
     * Both constructors are private, so only code in MessageException can create codes, and the
     * constants below are all it creates; none of them sets an HTTP response code.
     */
    static public class MessageErrorCode extends ConnectionErrorCode
    {
        private MessageErrorCode(String code, String description) {
            super(code, description);
        }

        private MessageErrorCode(String code, String description, int httpResponseCode) {
            super(code, description, httpResponseCode);
        }

        /**
         * MT codes cover topic lookup, MN node lookup, MP pubsub, and MSG the messenger itself.
         */
        public static final MessageErrorCode MT101 = new MessageErrorCode("MT101", "Topic not registered");
        public static final MessageErrorCode MT102 = new MessageErrorCode("MT102", "Topic registered in multiple nodes");
        public static final MessageErrorCode MN102 = new MessageErrorCode("MN102", "Message Node not found");
        public static final MessageErrorCode MP101 = new MessageErrorCode("MP101", "No Nodes found for pubsub");
		public static final MessageErrorCode MP102 = new MessageErrorCode("MP102", "Global channel should not be added exclusively");
		public static final MessageErrorCode MSG101 = new MessageErrorCode("MSG101", "Messenger not inited");
        public static final MessageErrorCode MSG102 = new MessageErrorCode("MSG102", "Messenger connection could not be establied");
        public static final MessageErrorCode MSG103 = new MessageErrorCode("MSG103", "Invalid node Name");
        public static final MessageErrorCode MSG104 = new MessageErrorCode("MSG104", "Message operation failed");
		
    }
}
