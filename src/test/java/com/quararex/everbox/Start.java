package com.quararex.everbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.everbox.entrance.StartActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not a test (surefire's default includes leave it out):
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Starts every server in stubs/, launches the launcher activity under Robolectric and prints what
 * its first screen shows, or where it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        for (String name : new File("stubs/java/stubs").list()) {
            Class<?> stub = Class.forName("stubs." + name.replace(".java", ""));
            for (Method method : stub.getMethods()) {
                if (method.getName().equals("start") && method.getParameterCount() == 0
                        && Modifier.isStatic(method.getModifiers())) {
                    method.invoke(null);
                    System.out.println("started " + stub.getSimpleName());
                }
            }
        }
        Activity activity;
        try {
            activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("StartActivity stopped: " + cause);
            return;
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "):");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String what = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            what = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            what = "(" + view.getContentDescription() + ")";
        }
        if (what != null && !what.equals("[null]")) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + what);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
