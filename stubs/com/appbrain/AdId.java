package com.appbrain;

/**
 * Stand-in for the AppBrain SDK's ad placements.
 */
public enum AdId {
    LEVEL_COMPLETE
}
