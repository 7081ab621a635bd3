/*
 * Forwards each static nav call to one delegate held in a static field, so callers with no
 * reference to the activity can still navigate.
 */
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

    /**
     * Holds one delegate at a time; setDelegate replaces any earlier one.
     */
    private static navigationOp sDelegate;

    public static void setDelegate(navigationOp delegate) {
        sDelegate = delegate;
    }

    public static boolean navCanGoBack() {
        // Each call dereferences sDelegate, so setDelegate must run before any navigation call, or
        // a NullPointerException is thrown.
        return sDelegate.navCanGoBack();
    }

    public static boolean navCanGoForward() {
        return sDelegate.navCanGoForward();
    }

    public static void navGoBack() {
        sDelegate.navGoBack();
    }

    public static void navGoForward() {
        sDelegate.navGoForward();
    }

    public static void navBackToHomePage() {
        sDelegate.navBackToHomePage();
    }

    public static void navToNewUrl(String url) {
        sDelegate.navToNewUrl(url);
    }
}
