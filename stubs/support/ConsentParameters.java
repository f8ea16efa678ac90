// Stand-in for the User Messaging Platform's request parameters.
package support;

public final class ConsentParameters {
    public boolean underAgeOfConsent;
}
