package unnamed;

import java.util.Hashtable;

public class ServiceResponse extends Observable {

        /** Http-headers sent by the webservice. May be null! */
        private Hashtable headers = null;

        /** The result status of the request. */
        private int               result;

        /** The HTTP status of the response, or -1. */
        private int               httpStatus;

        /** Buffer holding the received body. */
        private byte[]            body;

        /** Number of valid bytes of the body inside the buffer. */
        private int               bodyLength;

        /** The id of the request this response belongs to. */
        private int               requestId;

        /** Request type supplied by the calling request. */
        private int               requestType;

        /**
         * Called after a webservice call has finished. Modifies the model and
         * notifies all observers about the new message.
         *
         * @param id  request id
         * @param res result status of the request
         * @param http HTTP status of the response
         * @param buf bytes read from the response body
         * @param len number of valid bytes in buf
         * @param hdrs headers from the response (may be null)
         * @param type the request type that the clients supplied
         */
        public void update (int id, int res, int http, byte[] buf, int len, Hashtable hdrs, int type) {
                // Fields are set together under the lock so getters never see a mix of two
                // responses.
                synchronized(this) {
                        requestId = id;
                        result = res;
                        httpStatus = http;
                        body = buf;
                        bodyLength = len;
                        headers = hdrs;
                        requestType = type;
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
         * Retrieves the result status of the request.
         * @return result status of the request.
         */
        public synchronized int getResult () {
                return result;
        }

        /**
         * Retrieves the response body.
         * @return byte array containing response body, or null.
         */
        public synchronized byte[] getBody () {
                return body;
        }

        /**
         * Retrieves the number of valid bytes of the body
         * @return a length in the byte array returned by getBody().
         */
        public synchronized int getBodyLength () {
                return bodyLength;
        }

        /**
         * Gets the request id.
         */
        public synchronized int getRequestId () {
                return requestId;
        }

        /**
         * Retrieves the HTTP status of the response.
         *
         * @return the HTTP status, or -1 if there was none.
         */
        public synchronized int getHttpStatus () {
                return httpStatus;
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
         * Gets the request type that was specified by the asynchronous client.
         */
        public synchronized int getRequestType () {
                return requestType;
        }
}
