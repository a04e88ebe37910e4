/*
 * Builds a signer for one request from the current user's uid and token and calls init before
 * returning it; a null result makes RequestHandler send the request with no Authorization header.
 */
package com.quataren.common.net;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;

import java.net.MalformedURLException;

/**
 * Signs NetHttpClient requests with the signed-in user's uid and token; null when logged out.
 */
public final class AuthProviderFactory {

	public static AuthProvider getAuthProvider(String url, String method) {
		if (!AppContext.isLogined()) {
			return null;
		}
		AppUser user = AppContext.getCurrentUser();
		GStoneAuthProvider provider = new GStoneAuthProvider(user.getUid(), user.getToken());
		try {
			provider.init(url, method);
		} catch (MalformedURLException e) {
			return null;
		}
		return provider;
	}
}
