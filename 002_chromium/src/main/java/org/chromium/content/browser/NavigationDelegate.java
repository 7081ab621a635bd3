package org.chromium.content.browser;

/**
 * Routes navigation requests (menu, keys, the page's jBrowserInterface) to the registered
 * navigationOp, the activity.
 */
public class NavigationDelegate {
    public interface navigationOp {
        boolean navCanGoBack();
        boolean navCanGoForward();
        void navGoBack();
        void navGoForward();
        void navBackToHomePage();
        void navToNewUrl(String url);
    }

    private static navigationOp sDelegate = null;

    public static void setDelegate(navigationOp delegate) {
        sDelegate = delegate;
    }

    public static boolean navCanGoBack() {
        return sDelegate != null && sDelegate.navCanGoBack();
    }

    public static boolean navCanGoForward() {
        return sDelegate != null && sDelegate.navCanGoForward();
    }

    public static void navGoBack() {
        if (sDelegate != null) {
            sDelegate.navGoBack();
        }
    }

    public static void navGoForward() {
        if (sDelegate != null) {
            sDelegate.navGoForward();
        }
    }

    public static void navBackToHomePage() {
        if (sDelegate != null) {
            sDelegate.navBackToHomePage();
        }
    }

    public static void navToNewUrl(String url) {
        if (sDelegate != null) {
            sDelegate.navToNewUrl(url);
        }
    }
}
