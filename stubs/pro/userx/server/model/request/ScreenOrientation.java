// Stand-in for pro.userx.server.model.request.ScreenOrientation (UserX SDK, not served by any
// registry): the screen orientation recorded with each event.
package pro.userx.server.model.request;

public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
