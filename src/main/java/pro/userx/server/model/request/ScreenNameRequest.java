/*
 * Describes one screen by class name and title, with an optional parent class and title, tied to
 * an activity id. The two-argument constructor sets the class name and title from the class. Every
 * other constructor chains to it and then adds a parent or overrides the title.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

import pro.userx.util.Clock;

public class ScreenNameRequest {
    @SerializedName("className")
    public String className;
    @SerializedName("parentClassName")
    public String parentClassName;
    @SerializedName("title")
    public String title;
    @SerializedName("parentTitle")
    public String parentTitle;
    /**
     * The field initializer captures the tick when the object is created, before any constructor
     * body runs.
     */
    @SerializedName("tick")
    private long tick = Clock.getTick();
    @SerializedName("activityId")
    private String activityId;

    public ScreenNameRequest(String activityId, Class screenClass) {
        // A null class gives empty strings rather than null. getCanonicalName returns null for
        // local and anonymous classes.
        className = screenClass == null ? "" : screenClass.getCanonicalName();
        title = screenClass == null ? "" : screenClass.getSimpleName();
        this.activityId = activityId;
    }

    public ScreenNameRequest(String activityId, Class screenClass, Class parentClass) {
        this(activityId, screenClass);
        parentClassName = parentClass == null ? "" : parentClass.getCanonicalName();
    }

    /**
     * The given title replaces the class's simple name and is stored as passed, including null.
     */
    public ScreenNameRequest(String activityId, Class screenClass, String title) {
        this(activityId, screenClass);
        this.title = title;
    }

    public ScreenNameRequest(
            String activityId,
            Class screenClass,
            String title,
            Class parentClass,
            String parentTitle
    ) {
        this(activityId, screenClass, title);
        // Only the parent overloads set parentClassName, so it stays null in the others.
        parentClassName = parentClass == null ? "" : parentClass.getCanonicalName();
        this.parentTitle = parentTitle;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
