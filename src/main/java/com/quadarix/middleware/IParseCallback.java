package com.quadarix.middleware;

import com.quadarix.middleware.beans.MediaInfo;

/**
 * Result of VideoCrackImp.parser(): state 0 with the parsed MediaInfo, or state 1 with an error
 * code.
 */
public interface IParseCallback {
    void onParseEvent(int state, MediaInfo mediaInfo, int error);
}
