/*
 * Supplies the signed Authorization header text for one prepared request.
 */
package com.quataren.common.net;

/**
 * Gives the Authorization header value of one request (see GStoneAuthProvider for the format).
 */
public interface AuthProvider {
	String getAuthorizationString();
}
