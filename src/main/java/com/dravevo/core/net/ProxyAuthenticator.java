package com.dravevo.core.net;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an authentication challenge with HTTP Basic credentials: a 407 from a proxy gets
 * Proxy-Authorization, a 401 from the server gets Authorization. Gives up when the same
 * credentials were already refused.
 */
public class ProxyAuthenticator implements Authenticator {

    private final String userName;
    private final String password;

    public ProxyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String header = response.code() == 407 ? "Proxy-Authorization" : "Authorization";
        String credential = Credentials.basic(userName == null ? "" : userName, password == null ? "" : password);
        if (credential.equals(response.request().header(header))) {
            return null;
        }
        return response.request().newBuilder().header(header, credential).build();
    }
}
