package pro.userx.server.model.request;

import android.content.Context;

import com.a.a.a.c;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadSessionRequest extends BaseApiRequest {
    @c(a = "googleAid")
    public String googleAid;

    @c(a = "libVersion")
    public String libVersion;

    /**
     * The lists start empty rather than null, so callers can append without a null check.
     */
    @c(a = "screenNames")
    public List<ScreenNameRequest> screenNames = new LinkedList<>();

    @c(a = "images")
    public List<SingleImageRequest> images = new LinkedList<>();

    @c(a = "clicks")
    public List<SingleClickRequest> clicks = new LinkedList<>();

    @c(a = "activities")
    public List<ActivityRequest> activities = new LinkedList<>();

    @c(a = "swipes")
    public List<SwipeRequest> swipes = new LinkedList<>();

    @c(a = "clientParams")
    public List<ClientParamsRequest> clientParams = new LinkedList<>();

    @c(a = "externalDeviceId")
    public String externalDeviceId;

    /**
     * Kept by reference as passed and may be null. Unlike the lists, it has no default.
     */
    @c(a = "thirdPartyIds")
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
