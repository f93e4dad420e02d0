package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the RongCloud IM kit. There is no messaging service behind it: connecting,
 * joining and quitting groups always succeed (answered on the main thread), and opening a chat
 * only logs.
 */
public class RongIM {
    private static final String TAG = "RongIM";
    private static final RongIM instance = new RongIM();

    public static abstract class OperationCallback {
        public enum ErrorCode {
            UNKNOWN
        }

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public enum ErrorCode {
            UNKNOWN
        }

        /** The stand-in cannot read a user id from the token, so userId is "". */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, final ConnectCallback callback) {
        Log.i(TAG, "connect");
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public void startPrivateChat(Context context, String userId, String title) {
        Log.i(TAG, "startPrivateChat " + userId + " " + title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        Log.i(TAG, "startGroupChat " + groupId + " " + title);
    }

    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        Log.i(TAG, "joinGroup " + groupId + " " + groupName);
        succeed(callback);
    }

    public void quitGroup(String groupId, OperationCallback callback) {
        Log.i(TAG, "quitGroup " + groupId);
        succeed(callback);
    }

    private static void succeed(final OperationCallback callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
