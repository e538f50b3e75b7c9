package ir.tapsell.plus;

/**
 * Stand-in for the Tapsell Plus SDK's banner sizes.
 */
public enum TapsellPlusBannerType {
    BANNER_320x50
}
