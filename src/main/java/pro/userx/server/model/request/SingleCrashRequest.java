/*
 * A crash log with an external id and a timestamp taken at construction. Equality and hashing use
 * only crashLog, so two crashes with the same log but different timestamps or ids count as one; a
 * HashSet of them keeps only the first.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.util.Clock;

public class SingleCrashRequest {
    @SerializedName("crashLog")
    public String crashLog;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("externalId")
    public String externalId;

    public SingleCrashRequest(String crashLog, String externalId) {
        this.crashLog = crashLog;
        this.externalId = externalId;
        timestamp = Clock.getTimestamp();
    }

    /**
     * crashLog is dereferenced, so it must be non-null for equals and hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;
        SingleCrashRequest that = (SingleCrashRequest) o;
        return crashLog.equals(that.crashLog);
    }

    @Override
    public int hashCode() {
        return crashLog.hashCode();
    }

    public class Builder {
    }
}
