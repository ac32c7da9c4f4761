// Stand-in for pro.userx.server.model.request.BaseApiRequest (UserX SDK, not served by any
// registry): the common part of API requests (the first commit's UploadSessionRequest), naming
// the app and device.
package pro.userx.server.model.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

public abstract class BaseApiRequest {
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("osVersion")
    public String osVersion;
    @SerializedName("deviceModel")
    public String deviceModel;

    protected BaseApiRequest(Context applicationContext) {
        this.packageName = applicationContext.getPackageName();
        this.osVersion = Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
    }
}
