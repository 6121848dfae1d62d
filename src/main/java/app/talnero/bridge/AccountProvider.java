/*
 * Declares the sign-in calls the bridge can make, with results delivered through activity results.
 */
package app.talnero.bridge;

public interface AccountProvider extends ActivityResultHandler {
    void login();

    void checkLogin();
}
