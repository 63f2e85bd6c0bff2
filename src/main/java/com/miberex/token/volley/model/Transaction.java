/*
 * Value object for one transaction, with string ids and names, start and end times as longs, and
 * the paid amount and commission kept as strings. equals and hashCode both use all seven fields,
 * so two instances with matching fields are equal and hash alike. That keeps them usable in sets
 * or as map keys as long as no field changes after insertion.
 */
package com.miberex.token.volley.model;

public class Transaction {
    private String id;
    private String receiverName;
    private String deviceName;
    private long startedAt;
    private long endedAt;
    /**
     * Stored as text, so equality compares the exact string: "5.0" and "5" are different.
     */
    private String amountPaid;
    private String commission;

    public String getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and rejects null without a separate check.
        if (!(o instanceof Transaction)) return false;

        Transaction that = (Transaction) o;

        if (startedAt != that.startedAt) return false;
        if (endedAt != that.endedAt) return false;
        // Null-safe comparison: two null ids match, but a null id and a non-null id do not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (receiverName != null ? !receiverName.equals(that.receiverName) : that.receiverName != null)
            return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
            return false;
        if (amountPaid != null ? !amountPaid.equals(that.amountPaid) : that.amountPaid != null)
            return false;
        return commission != null ? commission.equals(that.commission) : that.commission == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold; null fields contribute 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (receiverName != null ? receiverName.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        // Folds the 64-bit long into an int by XORing its high and low halves, as Long.hashCode
        // does; e.g. 2^32 + 5 becomes 1 ^ 5 = 4.
        result = 31 * result + (int) (startedAt ^ (startedAt >>> 32));
        result = 31 * result + (int) (endedAt ^ (endedAt >>> 32));
        result = 31 * result + (amountPaid != null ? amountPaid.hashCode() : 0);
        result = 31 * result + (commission != null ? commission.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Transaction{" +
                "id='" + id + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", startedAt=" + startedAt +
                ", endedAt=" + endedAt +
                ", amountPaid='" + amountPaid + '\'' +
                ", commission='" + commission + '\'' +
                '}';
    }
}
