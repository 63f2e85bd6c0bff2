package com.miberex.token.volley.response;

/**
 * For answers whose body the caller does not read.
 */
public class EmptyResponse {
}
