// Stand-in for pro.userx.ViewBounds (UserX SDK, not served by any registry): the on-screen bounds
// of a touched view, serialized in click and swipe events. No caller reads or sets its fields.
package pro.userx;

public class ViewBounds {
}
