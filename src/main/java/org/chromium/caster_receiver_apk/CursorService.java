package org.chromium.caster_receiver_apk;

/**
 * The cursor service kept in ContentShellActivity.GlobalHandlers. Nothing in the app creates one.
 */
public class CursorService {
}
