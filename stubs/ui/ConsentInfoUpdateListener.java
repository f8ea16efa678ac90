// Stand-in for the User Messaging Platform's consent-info-updated listener.
package ui;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdateSuccess();
}
