// Stand-in for pro.userx.server.model.request.BaseApiRequest (UserX SDK, not served by any
// registry): the common part of API requests (the first commit's UploadSessionRequest), naming
// the app and device.
package pro.userx.server.model.request;

import android.content.Context;
import android.os.Build;

import com.a.a.a.c;

public abstract class BaseApiRequest {
    @c(a = "packageName")
    public String packageName;
    @c(a = "osVersion")
    public String osVersion;
    @c(a = "deviceModel")
    public String deviceModel;

    protected BaseApiRequest(Context applicationContext) {
        this.packageName = applicationContext.getPackageName();
        this.osVersion = Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
    }
}
