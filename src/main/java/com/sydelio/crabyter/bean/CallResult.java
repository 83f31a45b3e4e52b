/*
 * A serializable holder for a call's outcome code and its two messages, which callers read to
 * decide success or failure.
 */
package com.sydelio.crabyter.bean;

import java.io.Serializable;

/**
 * The server's answer to a call: CallResult 1 is success, with ResultMessage; otherwise ErrorMessage says why.
 */
public class CallResult implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after fields are added, as long
	 * as the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int CallResult;
	private String ResultMessage;
	private String ErrorMessage;

	public int getCallResult() {
		return CallResult;
	}

	public void setCallResult(int callResult) {
		CallResult = callResult;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public void setResultMessage(String resultMessage) {
		ResultMessage = resultMessage;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

}
