package com.miberex.token.volley.model;

/**
 * A parking gate. Equal by id alone, so the same receiver from two downloads matches.
 */
public class Receiver {
    private String id;
    private String name;
    private Location location;

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Receiver && id != null && id.equals(((Receiver) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
