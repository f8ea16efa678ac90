// Stand-in for the User Messaging Platform's consent request.
package support;

public final class ConsentRequest {
    public final ConsentParameters parameters;

    public ConsentRequest(ConsentParameters parameters) {
        this.parameters = parameters;
    }
}
