package unnamed;

/**
 * Network service: takes the response model, sends, acknowledges and cancels requests, starts its
 * worker and switches retries on or off.
 */
public interface MenuListener {
	
	void setServiceResponse(ServiceResponse response);
	
	void sendRequest(int requestId);
	
	void sendAcknowledgement(int requestId);
	
	void cancelRequest(int requestId);
	
	void startWorker();
	
	void setRetryEnabled(boolean enabled);

}
