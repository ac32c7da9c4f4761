package pro.userx.server.model.request;

import com.a.a.a.c;

public class ActivityStats {
    @c(a = "screensCount")
    private int screensCount;
    @c(a = "clicksCount")
    private int clicksCount;
    @c(a = "swipesCount")
    private int swipesCount;
    @c(a = "paramsCount")
    private int paramsCount;

    /**
     * All four counts start at zero. ActivityRequest.create() uses this form.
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
