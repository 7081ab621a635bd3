// Stand-in for the Chromium content engine's ProcessInitException (native library load failure).
package org.chromium.content.common;

public class ProcessInitException extends Exception {
}
