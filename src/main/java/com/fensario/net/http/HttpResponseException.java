package com.fensario.net.http;

/**
 * Signals an HTTP response carrying the given state code.
 */
public class HttpResponseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Holds 200 until the constructor overwrites it, so every instance carries the code it was
   * given.
   */
  private int stateCode = 200;
  /**
   * Creates a new {@code HttpResponseException} with the specified state code.
   *
   * @param aStateCode the state code
   */
  public HttpResponseException(final int aStateCode) {
    stateCode = aStateCode;
  }


public int getStateCode() {
	return stateCode;
}


}
