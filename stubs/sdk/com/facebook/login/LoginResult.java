// Stand-in for the Facebook SDK's LoginResult: what a successful login hands to its callback; the
// caller reads the token through AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
