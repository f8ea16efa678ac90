// Stand-in for the User Messaging Platform's consent-info-update-failure listener.
package ui;

public interface ConsentInfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(ConsentError error);
}
