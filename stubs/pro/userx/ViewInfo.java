// Stand-in for pro.userx.ViewInfo (UserX SDK, not served by any registry): what the SDK knows of
// a touched view, copied into click and swipe events. Recording is not rebuilt, so nothing
// creates one; only the getters the first commit's request models call are here.
package pro.userx;

public class ViewInfo {
    private String viewClassName;
    private String viewTitle;
    private String viewTreePath;
    private boolean unresponsive;
    private boolean insideDynamicList;
    private ViewBounds bounds;
    private int viewIndex;

    public String getViewClassName() {
        return viewClassName;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public String getViewTreePath() {
        return viewTreePath;
    }

    public boolean isUnresponsive() {
        return unresponsive;
    }

    public boolean isInsideDynamicList() {
        return insideDynamicList;
    }

    public ViewBounds getBounds() {
        return bounds;
    }

    public int getViewIndex() {
        return viewIndex;
    }
}
