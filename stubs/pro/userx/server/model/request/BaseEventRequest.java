// Stand-in for pro.userx.server.model.request.BaseEventRequest (UserX SDK, not served by any
// registry): the common part of the click, swipe and image events of the first commit's
// request models. tick is taken from Clock at construction; subclasses may overwrite it.
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.util.Clock;

public abstract class BaseEventRequest {
    @SerializedName("screenOrientation")
    protected ScreenOrientation screenOrientation;
    @SerializedName("pictureSizeCoefficient")
    protected float pictureSizeCoefficient;
    @SerializedName("activityId")
    protected String activityId;
    @SerializedName("tick")
    protected long tick = Clock.getTick();

    protected BaseEventRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient, String activityId) {
        this.screenOrientation = screenOrientation;
        this.pictureSizeCoefficient = pictureSizeCoefficient;
        this.activityId = activityId;
    }
}
