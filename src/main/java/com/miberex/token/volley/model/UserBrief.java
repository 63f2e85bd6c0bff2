/*
 * Read-only view of a user: id, balance and uuid as strings, a low-balance flag, the nested
 * Settings, contact and name fields, and an AccountType. There are no setters or constructor
 * arguments, so the fields stay at their defaults (null or false) unless something writes them
 * directly.
 */
package com.miberex.token.volley.model;

public class UserBrief {
    private String id;
    private String balance;
    private String uuid;
    private boolean isLowBalance;
    private Settings settings;
    private String email;
    private String phone;
    private String firstName;
    private String lastName;
    private AccountType accountType;

    public String getId() {
        return id;
    }

    public String getBalance() {
        return balance;
    }

    public String getUuid() {
        return uuid;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLowBalance() {
        return isLowBalance;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public AccountType getAccountType() {
        return accountType;
    }

}
