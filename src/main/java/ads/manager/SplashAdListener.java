/*
 * Splash ad callbacks; AdsManager stores them in SplashListenerHolder and reports five-second
 * repeat rejections through onSplashFinished.
 */
package ads.manager;

public interface SplashAdListener {
    void onSplashFinished(boolean success, String message);
    void onSplashPrice(double price);
    void onSplashShown(double price);
    void onSplashClosed();
    void onSplashLoadFailed(double price);

    void onSplashTimeout(long remainingTime);


}
