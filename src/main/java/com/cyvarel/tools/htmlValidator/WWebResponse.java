package com.cyvarel.tools.htmlValidator;

import com.meterware.httpunit.WebResponse;

/**
 * Pairs an httpunit response with a behaviour and an error string. Only behaviour can change after
 * construction.
 */
public class WWebResponse {
	private WebResponse response;
	private String behaviour;
	private String error;
	
	public WWebResponse(WebResponse response, String behaviour, String error) {
		this.response=response;
		this.behaviour=behaviour;
		this.error=error;
	}
	/**
	 * @return Returns the response.
	 */
	public WebResponse getResponse() {
		return response;
	}
	/**
	 * @return Returns the behaviour.
	 */
	public String getBehaviour() {
		return behaviour;
	}
	/**
	 * @return Returns the error.
	 */
	public String getError() {
		return error;
	}
	/**
	 * @param behaviour The behaviour to set.
	 */
	public void setBehaviour(String behaviour) {
		this.behaviour = behaviour;
	}
}
