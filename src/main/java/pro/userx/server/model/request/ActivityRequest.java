/*
 * Gson-serialized record of one activity period: a generated unique id, event counters, start and
 * end time snapshots and a manual screen recording flag. create() builds both snapshots at the
 * same moment. resetEndTimes replaces only the end snapshot with one taken at call time, so the
 * start snapshot stays fixed.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.util.IdGenerator;

public class ActivityRequest {
    @SerializedName("uniqueId")
    private String uniqueId;
    @SerializedName("stats")
    private ActivityStats stats;
    @SerializedName("startTimes")
    private Times startTimes;
    @SerializedName("endTimes")
    private Times endTimes;
    @SerializedName("manualScreenRecording")
    private boolean manualScreenRecording;

    /**
     * Gson can use this no-arg constructor when building an instance from JSON.
     */
    @SuppressWarnings("unused")
    private ActivityRequest() {
    }

    public ActivityRequest(String uniqueId, ActivityStats stats, Times startTimes, Times endTimes) {
        this.uniqueId = uniqueId;
        this.stats = stats;
        this.startTimes = startTimes;
        this.endTimes = endTimes;
    }

    public static ActivityRequest create() {
        // Start and end are created back to back, so they differ only after resetEndTimes is
        // called.
        return new ActivityRequest(IdGenerator.generateId(), new ActivityStats(), new Times(), new Times());
    }

    public void setStats(ActivityStats stats) {
        this.stats = stats;
    }

    public void setManualScreenRecording(boolean manualScreenRecording) {
        this.manualScreenRecording = manualScreenRecording;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void resetEndTimes() {
        this.endTimes = new Times();
    }

    public Times getStartTimes() {
        return startTimes;
    }
}
