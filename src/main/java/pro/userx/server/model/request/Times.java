/*
 * Captures three Clock readings when constructed: device time, sync time and tick. syncTime is a
 * boxed Long, so it can hold null.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.util.Clock;

public class Times {
    @SerializedName("deviceTime")
    private long deviceTime;
    @SerializedName("syncTime")
    private Long syncTime;
    @SerializedName("tick")
    private long tick;

    /**
     * The three readings are taken one after another, not as a single atomic snapshot.
     */
    public Times() {
        deviceTime = Clock.getDeviceTime();
        syncTime = Clock.getSyncTime();
        tick = Clock.getTick();
    }

    /**
     * @return tick recorded when these times were created
     */
    public long getTick() {
        return tick;
    }
}
