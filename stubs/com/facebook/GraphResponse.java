// Stand-in for the Facebook SDK's login, a sign-in service: the response of a Graph API request.
package com.facebook;

public class GraphResponse {
}
