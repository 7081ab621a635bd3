// Stand-in for the Chromium content engine's ProcessInitException (native library load failure).
package org.chromium.content.common;

public class ProcessInitException extends Exception {
    private final int mErrorCode;

    public ProcessInitException(int errorCode) {
        super("Process init failed: " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
