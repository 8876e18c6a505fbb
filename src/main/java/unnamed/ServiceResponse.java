package unnamed;

import java.util.Hashtable;

public class ServiceResponse extends Observable {

        /** Http-headers sent by the webservice. May be null! */
        private Hashtable headers = null;

        /** The length of the response body. */
        private int               length;

        /** Orred flags to provide further information about response. */
        private int               flags;

        /** Buffer holding the received body. */
        private byte[]            body;

        /** Offset of the body inside the buffer. */
        private int               offset;

        /** The last status code of the asynchronous message. */
        private int               status;

        /** Behaviour code supplied by the calling request. */
        private int               requestCode;

        /**
         * Called after a webservice call has finished. Modifies the model and
         * notifies all observers about the new message.
         *
         * @param code  status code
         * @param start length of the response body
         * @param flg extra information about the response
         * @param buf bytes read from the response body
         * @param fst offset inside buf where response body starts
         * @param hdrs headers from the response (may be null)
         * @param rc the requestcode that the clients supplied
         */
        public void update (int code, int start, int flg, byte[] buf, int fst, Hashtable hdrs, int rc) {
                // Fields are set together under the lock so getters never see a mix of two
                // responses.
                synchronized(this) {
                        status = code;
                        length = start;
                        flags = flg;
                        body = buf;
                        offset = fst;
                        headers = hdrs;
                        requestCode = rc;
                }

                // Observers are notified outside the lock, so they can call the synchronized
                // getters.
                setChanged();
                try {
                        notifyObservers();
                } catch (Throwable x) {
                        AppConfig.defaultConfig.log("ServiceResponseModel: uncaught Trowable: "+x);
                        x.printStackTrace();
                }
        }

        /**
         * Retrieves the length of the response body.
         * @return length of the response body.
         */
        public synchronized int getLength () {
                return length;
        }

        /**
         * Retrieves the response body.
         * @return byte array containing response body, or null.
         */
        public synchronized byte[] getBody () {
                return body;
        }

        /**
         * Retrieves the offset to the beginning of the body
         * @return an index in the byte array returned by getBody().
         */
        public synchronized int getOffset () {
                return offset;
        }

        /**
         * Gets the result code.
         */
        public synchronized int getStatus () {
                return status;
        }

        /**
         * Retrieves response flags.
         *
         * @return Bitflags containing further information about the connection result.
         */
        public synchronized int getFlags () {
                return flags;
        }

        /**
         * Returns the type of the response from the GATS MessageType header.
         *
         * @return 1 if the header is "RoutePart", 2 for any other value, -1 if
         * the header is not present.
         */
        public synchronized int getMessageType () {
                int type = -1;
                if (headers != null) {
                        String messageType = (String)headers.get("GATS-MessageType");
                        if (messageType != null) {
                                type = 2;
                                if (messageType.equals("RoutePart")) {
                                        type = 1;
                                }
                        }
                }
                return type;
        }

        /**
         * Returns a GATS ADP Version header, if provided by the service.
         * @return the version sent by the service, if provided.
         * Returns -1 if the header is not present.
         */
        public synchronized int getAdpVersion () {
                if (headers != null) {
                        String version = (String)headers.get("GATS-ADPVersion");
                        if (version != null) {
                                // A header that is not a number throws NumberFormatException to
                                // the caller.
                                return Integer.valueOf(version).intValue();
                        }
                }
                return -1;
        }

        /**
         * Retrieves http-headers
         *
         * @return a Hashtable containing http-response headers, or null.
         */
        public synchronized Hashtable getHeaders () {
                return headers;
        }

        /**
         * Gets the request code that was specified by the asynchronous client.
         */
        public synchronized int getRequestCode () {
                return requestCode;
        }
}
