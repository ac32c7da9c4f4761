/*
 * Four event counters written by Gson under their field names.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

public class ActivityStats {
    @SerializedName("screensCount")
    private int screensCount;
    @SerializedName("clicksCount")
    private int clicksCount;
    @SerializedName("swipesCount")
    private int swipesCount;
    @SerializedName("paramsCount")
    private int paramsCount;

    /**
     * Every count starts at 0, the int default, until the four-argument constructor is used
     * instead.
     */
    public ActivityStats() {

    }

    public ActivityStats(int screensCount, int clicksCount, int swipesCount, int paramsCount) {
        this.screensCount = screensCount;
        this.clicksCount = clicksCount;
        this.swipesCount = swipesCount;
        this.paramsCount = paramsCount;
    }
}
