package com.facebook.share;

/** Stand-in for Facebook's Sharer (see com.facebook.FacebookSdk). */
public interface Sharer {
    final class Result {
    }
}
