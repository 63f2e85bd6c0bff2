// Stand-in for the Facebook SDK's login, a sign-in service: the access token a Facebook login gives, with the
// profile the Graph API holds for that account (see GraphRequest).
package com.facebook;

public class AccessToken {
    private final String token;
    final String name;
    final String email;

    public AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
