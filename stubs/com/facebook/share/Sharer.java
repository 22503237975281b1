// Stand-in for the Facebook Android SDK, which does not resolve here: the outcome of a share.
package com.facebook.share;

public interface Sharer {
    /**
     * Holds no post id, unlike the SDK's Sharer.Result.
     */
    class Result {
    }
}
