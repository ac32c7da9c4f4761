// Stand-in for pro.userx.server.model.response.SendingMethod (UserX SDK, not served by any
// registry): which networks sessions may be uploaded over; Preferences stores it by name.
package pro.userx.server.model.response;

public enum SendingMethod {
    ANY
}
