// Stand-in for the User Messaging Platform's form-dismissed listener.
package ui;

public interface ConsentDismissListener {
    /**
     * Unlike the User Messaging Platform's dismissed listener, this gets no FormError.
     */
    void reloadConsentInfo();
}
