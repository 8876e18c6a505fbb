/*
 * Builds route requests and acknowledgements for ExpiringItem records, queues them on a
 * CommManager worker, and turns transport results into status codes for a ServiceResponse
 * listener. setServiceResponse must come before startWorker, and startWorker must come before any
 * send, cancel, retry setting or dispose, since these use the listener and the worker. For
 * encrypted requests, accepts builds the body from the encrypted key followed by the encrypted
 * header and payload. dispatch decrypts a response when its session key header asks for that,
 * stores the route part URL on the item and reports the status.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;

/**
 * Route request manager. Sends route requests and acknowledgements to the routing service.
 */
public class RouteRequestManager
implements MenuListener, Disposable, EventSink {

    /**
     * Must be set through setServiceResponse before startWorker. The send methods report unknown
     * items to it with status 3.
     */
    private ServiceResponse listener = null;
    private CommManager worker;
    /**
     * A key is generated once, in the constructor. The same cipher encrypts outgoing bodies and
     * decrypts responses, with resetState before each use.
     */
    private KeyWrapper cipher = new KeyWrapper();

    /**
     * When null, sendRequest falls back to a fixed default URL.
     */
    private String serverUrl;

    public RouteRequestManager() {
        this.cipher.generateKey();
        this.serverUrl = null;
    }

    public void startWorker() {
        if (this.listener == null) {
            throw new RuntimeException("no ServiceResponseModel");
        }
        this.worker = new CommManager(this);
        this.worker.start();
        ExecutionFramework.getInstance().addTask(this);
    }

    public void setServiceResponse(ServiceResponse listener) {
        this.listener = listener;
    }

    public void sendRequest(int aRequestId) {
        ExpiringItem expiringItem = ExpiringItem.findById(aRequestId);
        if (expiringItem == null) {
            // An unknown id is reported at once as status 3 with no data, and nothing is queued.
            this.listener.update(aRequestId, 3, -1, null, 0, null, -1);
            return;
        }

        ServiceRequest request = new ServiceRequest(aRequestId);
        byte requestReason;
        // Reason and type are read under the item's lock so that both come from the same state.
        synchronized (expiringItem) {
            requestReason = expiringItem.getRequestReason();
            request.requestType = expiringItem.getRequestType();
        }
        // Marked encrypted, so accepts builds an encrypted body for it instead of letting it pass
        // unchanged.
        request.encrypted = true;
        request.url = this.serverUrl;
        if (request.url == null) {
            request.url = "http://traffic.example:8070/jcomng_TMDE/service.xml";
        }

        // Here we define and instantiate a basic array that will hold the HTTP headers. We add 4 elements to the length,
        // because 4 more header fields are added below.
        int headerLength = HttpConstants.REQUEST_HEADER_NAMES.length;
        request.headerNames = new String[headerLength + 4];
        request.headerValues = new String[headerLength + 4];

        // First we copy the 'static' HTTP header entries over.
        for (int i = 0; i < headerLength; i++) {
            request.headerNames[i] = HttpConstants.REQUEST_HEADER_NAMES[i];
            request.headerValues[i] = HttpConstants.REQUEST_HEADER_VALUES[i];
        }

        // The following four entries are added per request.
        request.headerNames[headerLength] = "GATS-MessageType";
        request.headerValues[headerLength] = "RouteRequestMessage";

        // Add the request reason header.
        request.headerNames[headerLength + 1] = "GATS-RequestReason";
        // The reason byte is sent in decimal, so a reason of 2 becomes "2".
        request.headerValues[headerLength + 1] = String.valueOf(requestReason);

        // Set the request type.
        request.requestType = expiringItem.getRequestType();

        request.headerNames[headerLength + 2] = "User-Agent";
        request.headerValues[headerLength + 2] = "Scout (version 1.2.41)/26201022000";

        request.headerNames[headerLength + 3] = "RSA-ID";
        request.headerValues[headerLength + 3] = KeyWrapper.getRsaId();

        // Only these response headers are requested, and dispatch and handleResponseRecord read
        // SESSION-KEY and GATS-Route-Part-URL among them.
        request.responseHeaderNames = new String[] {
          "GATS-Route-Part-URL",
          "SESSION-KEY",
          "GATS-ADPVersion",
          "GATS-MessageType"
        };
        this.worker.enqueue(request);
    }

    /**
     * Returns true at once for unencrypted requests. For an encrypted request it needs a known
     * item with a payload and an encrypted key, and a missing piece or a failed crypt returns
     * false. The body is the key, then the header and payload encrypted after one reset. For
     * example, a 128-byte key, a 60-byte header and a 200-byte payload give a 388-byte body.
     */
    public boolean accepts(ServiceRequest phase) {
        if (!phase.encrypted) {
            return true;
        }
        ExpiringItem expiringItem = ExpiringItem.findById(phase.requestId);
        if (expiringItem == null) {
            return false;
        }
        byte[] data;
        synchronized (expiringItem) {
            data = expiringItem.getPayload();
        }

        if (data == null) {
            return false;
        }
        expiringItem.onEvent(phase);
        byte[] encryptedKey;
        encryptedKey = null;
        try {
            encryptedKey = this.cipher.getEncryptedKey();
        } catch (Exception ex1) {
            return false;
        }

        StringBuffer headerBuffer = new StringBuffer();

        // Without an item header, a fixed default line is used, with fields separated by '@' and
        // ended by CR LF. The description follows, and two CR LF close the header block.
        if (expiringItem.hasHeader()) {
            expiringItem.appendHeader(headerBuffer);
        } else {
            headerBuffer.append('@').append("TMDE").append('@').append("51");
            headerBuffer.append('@').append("37").append('@');
            headerBuffer.append("RouteRequestMessage").append('@').append("\r\n");
        }
        expiringItem.appendDescription(headerBuffer);
        headerBuffer.append("\r\n");
        headerBuffer.append("\r\n");
        byte[] headerBytes = null;
        try {
            // ISO-8859-1 uses one byte per character, so the header's byte length equals its
            // character count.
            headerBytes = headerBuffer.toString().getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ISO-8859-1 encoding not supported");
        }

        phase.body = new byte[encryptedKey.length + headerBytes.length + data.length];
        System.arraycopy(encryptedKey, 0, phase.body, 0, encryptedKey.length);

        try {
            this.cipher.resetState();
            // One reset covers both calls, header first and payload second, so the payload
            // continues the cipher state left by the header.
            this.cipher.crypt(headerBytes, 0, phase.body, encryptedKey.length, headerBytes.length);
            this.cipher.crypt(data, 0, phase.body, encryptedKey.length + headerBytes.length, data.length);
        } catch (Exception ex2) {
            return false;
        }

        return true;
    }

    /**
     * Maps transport codes to listener statuses: 1 and 6 give 3, 2 and 3 give 4, 4 gives 5, 5
     * gives 6 and 7 gives 7. HTTP 200 gives 1. HTTP 204 gives 1 for an acknowledgement (request
     * type -1) and 2 otherwise. Any other code gives 2 and is passed on as the HTTP status, and
     * for transport codes 1 to 7 httpStatus stays -1.
     */
    public void dispatch(Bitmap response) {
        // Map the transport result to the status reported to the listener.
        int status;
        int httpStatus = -1;
        switch (response.statusCode) {
        case 1:
            status = 3;
            break;
        case 2:
            status = 4;
            break;
        case 3:
            status = 4;
            break;
        case 4:
            status = 5;
            break;
        case 5:
            status = 6;
            break;
        case 6:
            status = 3;
            break;
        case 7:
            status = 7;
            break;
        case HttpConnection.HTTP_OK:
            status = 1;
            httpStatus = HttpConnection.HTTP_OK;
            break;
        case HttpConnection.HTTP_NO_CONTENT:
            if (response.requestType == -1) {
                status = 1;
            } else {
                status = 2;
            }
            httpStatus = HttpConnection.HTTP_NO_CONTENT;
            break;
        default:
            status = 2;
            httpStatus = response.statusCode;
            break;
        }

        if (response.headers != null) {
            String sessionKey = (String)response.headers.get("SESSION-KEY");
            // Data is decrypted in place only when SESSION-KEY equals the expected cipher name and
            // data is present. If decryption fails, the data is dropped and the status becomes 4.
            if ((sessionKey != null) && (sessionKey.equals("RC4")) && (response.data != null)) {
                try {
                    this.cipher.resetState();
                    this.cipher.cryptInPlace(response.data, 0, response.length);
                } catch (Exception ex) {
                    response.data = null;
                    response.length = 0;
                    status = 4;
                }
            }
        }
        // The item is updated before the listener is told, so the listener sees the stored URL or
        // the reset item.
        handleResponseRecord(response);
        this.listener.update(response.requestId, status, httpStatus, response.data, response.length, response.headers, response.requestType);
    }

    private void handleResponseRecord(Bitmap aRecord) {
        ExpiringItem expiringItem = ExpiringItem.findById(aRecord.requestId);
        if (expiringItem == null) {
            return;
        }
        // For acknowledgements, only a 204 reply resets the item, and any other result leaves it
        // as it was.
        if (aRecord.requestType == -1) {
            if (aRecord.statusCode == HttpConnection.HTTP_NO_CONTENT) {
                expiringItem.reset();
            }
            return;
        }
        // A route reply without headers, or without the route part URL, resets the item. Otherwise
        // the URL is stored on the item with setValue.
        if (aRecord.headers == null) {
            expiringItem.reset();
            return;
        }
        String url = (String) aRecord.headers.get("GATS-Route-Part-URL");
        if (url == null) {
            expiringItem.reset();
            return;
        }
        expiringItem.setValue(url);
    }

    public void sendAcknowledgement(int aRequestId) {
        ExpiringItem expiringItem = ExpiringItem.findById(aRequestId);
        if (expiringItem == null) {
            this.listener.update(aRequestId, 3, -1, null, 0, null, -1);
            return;
        }
        ServiceRequest rec = new ServiceRequest(aRequestId);
        synchronized (expiringItem) {
            rec.url = expiringItem.getValue();
        }
        // Acknowledgements are sent unencrypted and carry request type -1, which dispatch and
        // handleResponseRecord check for.
        rec.encrypted = false;
        rec.requestType = -1;
        // A missing or empty URL is reported as status 3, and nothing is queued.
        if ((rec.url == null) || (rec.url.length() == 0)) {
            this.listener.update(aRequestId, 3, -1, null, 0, null, -1);
            return;
        }
        // Every '#' in the URL becomes '0', so "a#1" becomes "a01".
        rec.url = rec.url.replace('#', '0');
        int headerCount = HttpConstants.ACK_HEADER_NAMES.length;
        rec.headerNames = new String[headerCount + 3];
        rec.headerValues = new String[headerCount + 3];
        for (int i = 0; i < headerCount; i++) {
            rec.headerNames[i] = HttpConstants.ACK_HEADER_NAMES[i];
            rec.headerValues[i] = HttpConstants.ACK_HEADER_VALUES[i];
        }
        rec.headerNames[headerCount] = "GATS-MessageType";
        rec.headerValues[headerCount] = "Acknowledgement";

        rec.headerNames[headerCount + 1] = "User-Agent";
        rec.headerValues[headerCount + 1] = "Scout (version 1.2.41)/26201022000";

        rec.headerNames[headerCount + 2] = "RSA-ID";
        rec.headerValues[headerCount + 2] = KeyWrapper.getRsaId();
        // No response headers are requested for acknowledgements.
        rec.responseHeaderNames = null;
        this.worker.enqueue(rec);
    }

    public void cancelRequest(int aRequestId) {
        ExpiringItem expiringItem = ExpiringItem.findById(aRequestId);
        // The item is reset before the worker drops the request, and an unknown id is still passed
        // to the worker.
        if (expiringItem != null) {
            expiringItem.reset();
        }
        this.worker.cancelRequest(aRequestId);
    }

    public void setRetryEnabled(boolean synchronous) {
        this.worker.setRetryEnabled(synchronous);
    }

    public void dispose() {
        this.worker.shutdown();
    }
}
