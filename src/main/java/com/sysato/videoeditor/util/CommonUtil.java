/*
 * Static helpers for common UI chores: screen metrics, non-cancelable alert dialogs, progress
 * dialogs and short toasts. Screen metrics and toasts take their Context from
 * QxApplication.getApplication(), so callers pass none. Dialogs use the context passed in, and the
 * one-button alert needs it to be an Activity. Progress dialogs are returned without being shown,
 * so the caller calls show() and later dismisses them.
 */
package com.sysato.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sysato.QxApplication;

public class CommonUtil {

    /**
     * get screen resolution
     *
     * @return DisplayMetrics
     */
    public static DisplayMetrics ObtainResolution() {
        // Fills a new DisplayMetrics from the default display on each call. The pixel sizes and
        // density are those at call time, so they follow rotation only if read again.
        WindowManager wm = (WindowManager) QxApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaysMetrics);
        return displaysMetrics;
    }

    /**
     * Two-button dialog shown at once. setCancelable(false) means back and outside taps do not
     * close it, so the user has to pick one of the two buttons.
     */
    public static void AlertDialog(Context context, String title, String msg,
                                   String posBtnTil, DialogInterface.OnClickListener posFun,
                                   String negBtnTil, DialogInterface.OnClickListener negFun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(posBtnTil, posFun);
        builder.setNegativeButton(negBtnTil, negFun);
        builder.show();
    }

    /**
     * One-button variant. The context is cast to Activity when back is pressed, so it must be an
     * Activity; any other context throws ClassCastException at that moment.
     */
    public static void AlertDialog(final Context context, String title, String msg,
                                   String btnTil, DialogInterface.OnClickListener fun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(btnTil, fun);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Since the dialog is not cancelable, this listener handles back itself. A back
                // event with repeat count 0 cancels the dialog and finishes the Activity.
                // Auto-repeats from a held key are ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.cancel();
                    ((Activity) context).finish();
                }
                // Returning false leaves the event unconsumed, so the dialog's default key
                // handling still runs.
                return false;
            }
        });
        builder.show();
    }

    /**
     * Titled dialog returned unshown; isCancelable decides whether back dismisses it.
     */
    public static ProgressDialog ProgressDialog(Context context, String title, String msg, boolean isCancelable) {
        ProgressDialog progDia = new ProgressDialog(context);
        progDia.setTitle(title);
        progDia.setMessage(msg);
        progDia.setCancelable(isCancelable);
        return progDia;
    }

    /**
     * Untitled spinner variant. It is indeterminate, and outside taps never dismiss it, even when
     * isCancelable lets back do so.
     */
    public static ProgressDialog ProgressDialog(Context context, String msg, boolean isCancelable) {
        ProgressDialog progDia = new ProgressDialog(context);
        progDia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // requestWindowFeature has to be called before the dialog's window content is created,
        // which is why it is set here before the caller shows it.
        progDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progDia.setCanceledOnTouchOutside(false);
        progDia.setIndeterminate(true);
        progDia.setMessage(msg);
        progDia.setCancelable(isCancelable);
        return progDia;
    }

    // 对toast的简易封装。
    public static void Toast(String text) {
        Toast.makeText(QxApplication.getApplication(), text, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Takes a string resource id and resolves it through the application's resources. An unknown
     * id throws Resources.NotFoundException.
     */
    public static void Toast(int text) {
        Toast.makeText(QxApplication.getApplication(), QxApplication.getApplication().getResources().getString(text),
                Toast.LENGTH_SHORT).show();
    }
}
