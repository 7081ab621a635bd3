package org.chromium.content.browser;

/** Told when the first page has loaded, so the startup cover can go. */
public interface ShellLoadingCoverClient {
    void onCloseStartupScreen();
}
