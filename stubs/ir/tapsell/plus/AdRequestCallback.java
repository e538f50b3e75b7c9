package ir.tapsell.plus;

/**
 * Stand-in for the Tapsell Plus SDK's ad request callback.
 */
public interface AdRequestCallback {
    void response();

    void error(String message);
}
