package com.miberex.token.volley.model;

/**
 * A phone registered to the account. Name and active state change in the list only after the
 * server accepts them.
 */
public class Device {
    private String id;
    private String name;
    private String uuid;
    private boolean active;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** One row per device, so a reloaded page does not list it twice (BaseRecycleAdapter.addItems). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Device && id != null && id.equals(((Device) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
