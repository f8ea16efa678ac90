// Stand-in for the User Messaging Platform's form-load-failure listener.
package ui;

public interface ConsentFormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentError error);
}
