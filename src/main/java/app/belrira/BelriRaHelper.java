/*
 * Drives a vivo account login through VivoUnionSDK and starts it again whenever the user logs out
 * or cancels. login registers an SDK account callback, then a one-shot Timer calls the SDK login
 * after the given delay. SDK events reach a LoginListener: success sets the static logged-in flag,
 * resets the counter and hands the account name to the caller, while logout or cancel bumps the
 * counter and calls login again with the same arguments.
 */
package app.belrira;

import android.app.Activity;
import android.content.Context;

import com.ss.fire.utils.Utils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Timer;
import java.util.TimerTask;

public class BelriRaHelper {


    /**
     * Counts logout or cancel events since the last successful login; a success sets it back to 0.
     */
    public static int counter;

    public static int getCounter() {
        return counter;
    }

    public static int setCounter(int cnt) {
        counter = cnt;
        return cnt;
    }

    /**
     * Post-increment returns the old value: with counter at 2 this returns 2 and leaves 3, so the
     * callers log getCounter() afterwards to show the new count.
     */
    public static int incrementCounter() {
        return counter++;
    }


    public static boolean loggedIn;

    public static boolean setLoggedIn(boolean logged) {
        loggedIn = logged;
        return logged;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }


    public static void login(final Activity activity,
                             final long delay,
                             final LoginSuccessCallback callback
    ) {
        // Checked on every retry as well, so a finishing activity ends the chain of login
        // attempts.
        if (activity == null || activity.isFinishing()) {
            Utils.i("vivo登录失败，activity不存在或已经finish");
            return;
        }

        loginDelayed(activity, delay, new LoginListener() {
            @Override
            public void onLogout(String s) {
                setLoggedIn(false);
                incrementCounter();
                Utils.i("onLogout:" + getCounter());
                // Each retry registers a fresh account callback and schedules a new timer.
                login(activity, delay, callback);
            }

            @Override
            public void onLoginSuccess(String account) {
                //  登录成功
                Utils.i("onLoginSuccess:" + account);
                setLoggedIn(true);
                setCounter(0);
                if(callback != null){
                    callback.onSuccess(account);
                }
            }

            @Override
            public void onLoginCancel(String s) {
                //  登录取消
                incrementCounter();
                Utils.i("onLoginCancel:" + getCounter());
                login(activity, delay, callback);
            }
        });

    }


    /**
     * The delay is in milliseconds and the login runs once, on the Timer's background thread
     * rather than the caller's thread.
     */
    public static void loginDelayed(final Activity activity, final long delay, final LoginListener listener) {
        //  SDK账号登录回调接口。
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                //  登录成功

                if (listener != null) {
                    listener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onVivoAccountLogout(int code) {
                //  账号登出回调
                if (listener != null) {
                    // The int logout code is passed on as its decimal string, e.g. 3 becomes "3".
                    listener.onLogout("" + code);
                }
            }

            @Override
            public void onVivoAccountLoginCancel() {
                //  登录取消
                if (listener != null) {
                    listener.onLoginCancel("");
                }
            }
        });


        final Timer timer = new Timer();

        // delay 延迟毫秒后执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                /*
                 *  登录接口
                 *  activity: Activity类型，传入当前Activity对象。
                 */
                VivoUnionSDK.login(activity);


                //  取消该任务，结束计时器的线程
                cancel();
                // Cancelling the Timer as well ends its thread, since every call creates its own
                // Timer.
                timer.cancel();
            }
        }, delay);


    }


    /**
     * Passes the user's privacy consent on to the vivo SDK.
     */
    public static void notifyPrivacyAgreed(Context context) {
        VivoUnionSDK.onPrivacyAgreed(context);
    }


    public interface LoginSuccessCallback {

        void onSuccess(String account);

    }

    /**
     * Receives SDK login events translated by loginDelayed.
     */
    public interface LoginListener {

        void onLoginSuccess(String account);

        void onLogout(String msg);

        void onLoginCancel(String msg);
    }

}
