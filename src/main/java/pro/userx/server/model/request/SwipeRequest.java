/*
 * A swipe gesture from a start point to an end point, with start and stop ticks and details of the
 * touched view copied from a ViewInfo. It mirrors SingleClickRequest but records two points and
 * two ticks instead of one. Orientation, picture size coefficient and activity id are passed to
 * BaseEventRequest.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.ViewBounds;
import pro.userx.ViewInfo;

public class SwipeRequest extends BaseEventRequest {
    @SerializedName("startPointX")
    public float startPointX;
    @SerializedName("startPointY")
    public float startPointY;
    @SerializedName("endPointX")
    public float endPointX;
    @SerializedName("endPointY")
    public float endPointY;
    @SerializedName("tickStart")
    private long tickStart;
    @SerializedName("tickStop")
    private long tickStop;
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
     * viewInfo must not be null. Unlike the click request, this constructor never assigns the
     * inherited tick field; the swipe's timing lives in tickStart and tickStop.
     */
    public SwipeRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient,
                        String activityId, float startPointX, float startPointY, float endPointX, float endPointY,
                        long tickStart, long tickStop, ViewInfo viewInfo) {
        super(screenOrientation, pictureSizeCoefficient, activityId);

        this.startPointX = startPointX;
        this.startPointY = startPointY;
        this.endPointX = endPointX;
        this.endPointY = endPointY;
        // Both ticks are stored as given with no ordering check. For example, 1000 and 1250 span
        // 250 ticks.
        this.tickStart = tickStart;
        this.tickStop = tickStop;

        // View details are copied once at construction. bounds shares the ViewBounds reference
        // from viewInfo.
        this.viewClassName = viewInfo.getViewClassName();
        this.viewTitle = viewInfo.getViewTitle();
        this.viewTreePath = viewInfo.getViewTreePath();
        this.unresponsive = viewInfo.isUnresponsive();
        this.insideDynamicList = viewInfo.isInsideDynamicList();
        this.bounds = viewInfo.getBounds();
        this.viewIndex = viewInfo.getViewIndex();
    }
}
