// Stand-in for pro.userx.server.model.request.ThirdPartyId (UserX SDK, not served by any
// registry): the analytics services whose ids a session upload carries (Preferences keeps a
// GA and a Crashlytics switch).
package pro.userx.server.model.request;

public enum ThirdPartyId {
    GOOGLE_ANALYTICS,
    CRASHLYTICS
}
