package com.miberex.token.volley.model;

/**
 * The user as GET /me gives it; the same fields as UserBrief.
 */
public class Profile extends UserBrief {
}
