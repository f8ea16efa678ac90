// Stand-in for the User Messaging Platform's form-loaded listener.
package ui;

public interface ConsentFormLoadListener {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
