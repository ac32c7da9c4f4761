// Stand-in for pro.userx.server.model.response.VideoQuality (UserX SDK, not served by any
// registry): the recording quality. Its value is the largest factor ScreenshotUtils may shrink a
// screenshot by, so a lower value keeps more detail.
package pro.userx.server.model.response;

public enum VideoQuality {
    LOW(4f),
    MEDIUM(2f),
    HIGH(1f);

    private final float value;

    VideoQuality(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
