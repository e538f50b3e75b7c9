package ir.tapsell.plus;

/**
 * Stand-in for the Tapsell Plus SDK's show listener, whose methods the app overrides.
 */
public class AdShowListener {
    public void onClosed() {
    }

    public void onError(String message) {
    }
}
