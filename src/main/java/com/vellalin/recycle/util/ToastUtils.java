/*
 * Shows toasts with a custom layout through one Toast and one TextView kept in static fields and
 * built lazily. The first call inflates xx_toast_view with the application context, positions the
 * toast and stores both objects. Later calls only replace the text and duration, then show the
 * same toast again. All three methods are synchronized on the class, so they do not race on
 * creating or updating the shared fields.
 */
package com.vellalin.recycle.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalin.recycle.R;

public class ToastUtils {

    /**
     * Null until the first call. Once it is set, mTextView is set too, and the reuse branch relies
     * on that.
     */
    private static Toast toast;
    private static TextView mTextView;

    /**
     * 显示时长为LENGTH_SHORT的toast
     */
    public static synchronized void showToast(Context context, int resId) {
        // Reuse path. The view and position from the first call stay in place, and only the
        // message and duration change.
        if (toast != null) {
            mTextView.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            // Inflated with the application context, so the cached toast keeps no reference to the
            // calling Activity.
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.xx_toast_view, null);
            mTextView = view.findViewById(R.id.msg_text);
            mTextView.setText(resId);
            toast = new Toast(context.getApplicationContext());
            int screenHeight = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getHeight();
            // Offsetting from the top by half the screen height puts the toast near the vertical
            // middle. For example, a 1920 px screen gives a 960 px offset.
            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
        }
        toast.show();
    }

    /**
     * 显示时长为LENGTH_SHORT的toast
     */
    public static synchronized void showToast(Context context, String text) {
        // Same flow as the resource-id overload, but for literal text.
        if (toast != null) {
            mTextView.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.xx_toast_view, null);
            mTextView = view.findViewById(R.id.msg_text);
            mTextView.setText(text);
            toast = new Toast(context.getApplicationContext());
            int screenHeight = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getHeight();
            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
        }
        toast.show();
    }

    /**
     * 显示时长为LENGTH_LONG的toast
     */
    public static synchronized void showLongToast(Context context, String text) {
        // The long duration is stored on the shared toast. The next showToast call sets it back to
        // short.
        if (toast != null) {
            mTextView.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.xx_toast_view, null);
            mTextView = view.findViewById(R.id.msg_text);
            mTextView.setText(text);
            toast = new Toast(context.getApplicationContext());
            int screenHeight = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getHeight();
            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
        }
        toast.show();
    }
}
