/*
 * A tap event: the tap point, the id of its screenshot, a tick and details of the touched view
 * copied from a ViewInfo. Orientation, picture size coefficient and activity id are handed to
 * BaseEventRequest.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.ViewBounds;
import pro.userx.ViewInfo;

public class SingleClickRequest extends BaseEventRequest {
    @SerializedName("pointX")
    public float pointX;
    @SerializedName("pointY")
    public float pointY;
    @SerializedName("screenShotUniqueId")
    public String screenShotUniqueId;
    @SerializedName("viewClassName")
    public String viewClassName;
    @SerializedName("viewTreePath")
    private String viewTreePath;
    @SerializedName("viewTitle")
    public String viewTitle;
    @SerializedName("unresponsive")
    private boolean unresponsive;
    @SerializedName("insideDynamicList")
    private boolean insideDynamicList;
    @SerializedName("bounds")
    private ViewBounds bounds;
    @SerializedName("viewIndex")
    private int viewIndex;

    /**
     * viewInfo is dereferenced unconditionally, so it must not be null.
     */
    public SingleClickRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient,
                              String activityId, float pointX, float pointY,
                              String screenShotUniqueId, long tick, ViewInfo viewInfo) {
        super(screenOrientation, pictureSizeCoefficient, activityId);

        this.pointX = pointX;
        this.pointY = pointY;
        this.screenShotUniqueId = screenShotUniqueId;
        // tick is inherited from BaseEventRequest. Assigning it after super(...) leaves the
        // caller's value in place.
        this.tick = tick;

        // View details are read once here, so later changes to viewInfo's strings and flags do not
        // reach this request. bounds keeps the same ViewBounds reference.
        this.viewClassName = viewInfo.getViewClassName();
        this.viewTitle = viewInfo.getViewTitle();
        this.viewTreePath = viewInfo.getViewTreePath();
        this.unresponsive = viewInfo.isUnresponsive();
        this.insideDynamicList = viewInfo.isInsideDynamicList();
        this.bounds = viewInfo.getBounds();
        this.viewIndex = viewInfo.getViewIndex();
    }
}
