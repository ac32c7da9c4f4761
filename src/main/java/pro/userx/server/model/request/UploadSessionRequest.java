/*
 * Batch payload for uploading one session: device identifiers and library version, plus lists of
 * screen names, images, clicks, activities, swipes and client params. The constructor sets only
 * the identifiers and passes the context to BaseApiRequest. Callers fill the lists afterwards
 * through the public fields.
 */
package pro.userx.server.model.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadSessionRequest extends BaseApiRequest {
    @SerializedName("googleAid")
    public String googleAid;

    @SerializedName("libVersion")
    public String libVersion;

    /**
     * Each list starts empty rather than null, so callers can add without null checks and an
     * unused list serializes as an empty array.
     */
    @SerializedName("screenNames")
    public List<ScreenNameRequest> screenNames = new LinkedList<>();

    @SerializedName("images")
    public List<SingleImageRequest> images = new LinkedList<>();

    @SerializedName("clicks")
    public List<SingleClickRequest> clicks = new LinkedList<>();

    @SerializedName("activities")
    public List<ActivityRequest> activities = new LinkedList<>();

    @SerializedName("swipes")
    public List<SwipeRequest> swipes = new LinkedList<>();

    @SerializedName("clientParams")
    public List<ClientParamsRequest> clientParams = new LinkedList<>();

    @SerializedName("externalDeviceId")
    public String externalDeviceId;

    /**
     * The map is stored by reference exactly as passed and may be null.
     */
    @SerializedName("thirdPartyIds")
    public Map<ThirdPartyId, String> thirdPartyIds;

    public UploadSessionRequest(Context applicationContext,
                                String googleAid,
                                String libVersion,
                                String externalDeviceId,
                                Map<ThirdPartyId, String> thirdPartyIds) {
        super(applicationContext);
        this.googleAid = googleAid;
        this.libVersion = libVersion;
        this.externalDeviceId = externalDeviceId;
        this.thirdPartyIds = thirdPartyIds;
    }
}
