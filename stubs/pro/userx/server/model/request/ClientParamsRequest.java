// Stand-in for pro.userx.server.model.request.ClientParamsRequest (UserX SDK, not served by any
// registry): a client parameter sent with a session upload. No caller creates or reads one.
package pro.userx.server.model.request;

public class ClientParamsRequest {
}
