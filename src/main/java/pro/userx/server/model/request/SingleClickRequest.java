package pro.userx.server.model.request;

import com.a.a.a.c;

import pro.userx.ViewBounds;
import pro.userx.ViewInfo;

public class SingleClickRequest extends BaseEventRequest {
    @c(a = "pointX")
    public float pointX;
    @c(a = "pointY")
    public float pointY;
    @c(a = "screenShotUniqueId")
    public String screenShotUniqueId;
    @c(a = "viewClassName")
    public String viewClassName;
    @c(a = "viewTreePath")
    private String viewTreePath;
    @c(a = "viewTitle")
    public String viewTitle;
    @c(a = "unresponsive")
    private boolean unresponsive;
    @c(a = "insideDynamicList")
    private boolean insideDynamicList;
    @c(a = "bounds")
    private ViewBounds bounds;
    @c(a = "viewIndex")
    private int viewIndex;

    /**
     * viewInfo must not be null. Every view field is copied from it here, and later changes to
     * viewInfo are not reflected.
     */
    public SingleClickRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient,
                              String activityId, float pointX, float pointY,
                              String screenShotUniqueId, long tick, ViewInfo viewInfo) {
        super(screenOrientation, pictureSizeCoefficient, activityId);

        this.pointX = pointX;
        this.pointY = pointY;
        this.screenShotUniqueId = screenShotUniqueId;
        // Overwrites the inherited tick with the caller's value.
        this.tick = tick;

        this.viewClassName = viewInfo.getViewClassName();
        this.viewTitle = viewInfo.getViewTitle();
        this.viewTreePath = viewInfo.getViewTreePath();
        this.unresponsive = viewInfo.isUnresponsive();
        this.insideDynamicList = viewInfo.isInsideDynamicList();
        this.bounds = viewInfo.getBounds();
        this.viewIndex = viewInfo.getViewIndex();
    }
}
