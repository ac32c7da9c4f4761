package pro.userx.server.model.request;

import com.a.a.a.c;

import pro.userx.ViewBounds;
import pro.userx.ViewInfo;

public class SwipeRequest extends BaseEventRequest {
    @c(a = "startPointX")
    public float startPointX;
    @c(a = "startPointY")
    public float startPointY;
    @c(a = "endPointX")
    public float endPointX;
    @c(a = "endPointY")
    public float endPointY;
    @c(a = "tickStart")
    private long tickStart;
    @c(a = "tickStop")
    private long tickStop;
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
     * viewInfo must not be null. View fields are copied from it once.
     */
    public SwipeRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient,
                        String activityId, float startPointX, float startPointY, float endPointX, float endPointY,
                        long tickStart, long tickStop, ViewInfo viewInfo) {
        super(screenOrientation, pictureSizeCoefficient, activityId);

        this.startPointX = startPointX;
        this.startPointY = startPointY;
        this.endPointX = endPointX;
        this.endPointY = endPointY;
        // A swipe keeps its own start and stop ticks. Unlike clicks and images, it leaves the
        // inherited tick as the superclass set it.
        this.tickStart = tickStart;
        this.tickStop = tickStop;

        this.viewClassName = viewInfo.getViewClassName();
        this.viewTitle = viewInfo.getViewTitle();
        this.viewTreePath = viewInfo.getViewTreePath();
        this.unresponsive = viewInfo.isUnresponsive();
        this.insideDynamicList = viewInfo.isInsideDynamicList();
        this.bounds = viewInfo.getBounds();
        this.viewIndex = viewInfo.getViewIndex();
    }
}
