package org.chromium.content.browser;

/** The activity's side of the page's video view. */
public interface ContentVideoViewAssistant {
}
