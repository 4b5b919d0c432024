// Stands in for KJFrame's org.kymjs.kjframe.ui.ViewInject: toasts and dialogs.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ViewInject {

    private static final String DATE_FORMAT = "yyyy/MM/dd";

    public static ViewInject create() {
        return new ViewInject();
    }

    public static void toast(String msg) {
        show(context(), msg, Toast.LENGTH_SHORT);
    }

    public static void longToast(String msg) {
        show(context(), msg, Toast.LENGTH_LONG);
    }

    public static void toast(Context cxt, String msg) {
        show(cxt, msg, Toast.LENGTH_SHORT);
    }

    private static Context context() {
        Activity top = KJActivityStack.create().topActivity();
        return top != null ? top : KJActivityStack.create().getAppContext();
    }

    private static void show(final Context cxt, final String msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cxt, msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** The dialog is already showing. */
    public static ProgressDialog getprogress(Activity aty, String msg, boolean cancelable) {
        return ProgressDialog.show(aty, null, msg, true, cancelable);
    }

    /** Opens on the date shown in target (else today) and writes the chosen one back as yyyy/MM/dd. */
    public void getDateDialog(String date, String title, final TextView target) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            // not a date yet: today
        }
        DatePickerDialog dialog = new DatePickerDialog(target.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        c.set(year, month, day);
                        target.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(c.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    public void getExitDialog(Context cxt, String msg, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(cxt).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).show();
    }
}
