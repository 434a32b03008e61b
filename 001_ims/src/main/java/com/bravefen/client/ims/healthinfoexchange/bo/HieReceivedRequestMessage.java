package com.bravefen.client.ims.healthinfoexchange.bo;

import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.InMessage;

/**
 * One message of the inbox on its way through the receive route: the message, the files to write for it (the
 * received XML and the verify reply), and the tran id to report to the server as processed or as failed.
 */
public class HieReceivedRequestMessage {

	private InMessage inMessage;
	private String meditabId;
	private String receivedRequestFileName;
	private String receivedRequestFileContent;
	private String verifyMessageFileName;
	private String verifyMessageFileContent;
	private String successTranId;
	private String failedTranId;

	public InMessage getInMessage() {
		return inMessage;
	}

	public void setInMessage(final InMessage inMessage) {
		this.inMessage = inMessage;
	}

	public String getMeditabId() {
		return meditabId;
	}

	public void setMeditabId(final String meditabId) {
		this.meditabId = meditabId;
	}

	public String getReceivedRequestFileName() {
		return receivedRequestFileName;
	}

	public void setReceivedRequestFileName(final String receivedRequestFileName) {
		this.receivedRequestFileName = receivedRequestFileName;
	}

	public String getReceivedRequestFileContent() {
		return receivedRequestFileContent;
	}

	public void setReceivedRequestFileContent(final String receivedRequestFileContent) {
		this.receivedRequestFileContent = receivedRequestFileContent;
	}

	public String getVerifyMessageFileName() {
		return verifyMessageFileName;
	}

	public void setVerifyMessageFileName(final String verifyMessageFileName) {
		this.verifyMessageFileName = verifyMessageFileName;
	}

	public String getVerifyMessageFileContent() {
		return verifyMessageFileContent;
	}

	public void setVerifyMessageFileContent(final String verifyMessageFileContent) {
		this.verifyMessageFileContent = verifyMessageFileContent;
	}

	public String getSuccessTranId() {
		return successTranId;
	}

	public void setSuccessTranId(final String successTranId) {
		this.successTranId = successTranId;
	}

	public String getFailedTranId() {
		return failedTranId;
	}

	public void setFailedTranId(final String failedTranId) {
		this.failedTranId = failedTranId;
	}
}
