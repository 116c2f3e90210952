/*
 * Shows game messages as long toasts. init must store the context before ShowAlert runs, since the
 * posted toast reads that field when it runs on the main looper.
 */
package com.sh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageDialog {

    public static MessageDialog ins = new MessageDialog();
    private Context context;

    public void init(Context applicationContext) {
        context = applicationContext;
    }

    public void ShowAlert(final String msg) {
        // the game's calls come from the engine's thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
