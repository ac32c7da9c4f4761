/*
 * Screenshot metadata: unique id, tick, size and a base64 body. The constructor never sets base64;
 * it stays null until a caller assigns the public field. Identity rests only on uniqueId.
 */
package pro.userx.server.model.request;

import com.google.gson.annotations.SerializedName;

public class SingleImageRequest extends BaseEventRequest {
    @SerializedName("size")
    public long size;
    @SerializedName("base64")
    public String base64;
    @SerializedName("uniqueId")
    public String uniqueId;

    public SingleImageRequest(ScreenOrientation screenOrientation, float pictureSizeCoefficient,
                              String activityId, String uniqueId,
                              long tick, long size) {
        super(screenOrientation, pictureSizeCoefficient, activityId);
        this.uniqueId = uniqueId;
        this.tick = tick;
        this.size = size;
    }

    /**
     * Returns 0 while base64 is unset, otherwise its character count.
     */
    public int getBase64Length() {
        return base64 == null ? 0 : base64.length();
    }

    /**
     * Only uniqueId is compared, so images sharing an id match even if size or base64 differ.
     * uniqueId must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SingleImageRequest that = (SingleImageRequest) o;
        return uniqueId.equals(that.uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    public class Builder {
    }
}
