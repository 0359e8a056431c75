package es.melvono.lorlavan.mPOS.movil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import payhost.PaymentHost;
import pinpad.PinPad;
import pinpad.PinPadLink;

/**
 * The host: starts the app the way Android does (Robolectric creates MyApp from the manifest,
 * then the launcher activity is launched and the activities it opens are followed), draws what is
 * on screen and reads its texts; {@link #standIns} starts the outside world the app talks to. Run
 * alone it is the start command: {@code mvn -B test -Dtest=AppStart}, which starts the stand-ins,
 * writes target/screens/start.png and prints the texts of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class AppStart {

    public static final String SCREEN = "w360dp-h640dp-xhdpi";

    @Test
    public void start() throws IOException, GeneralSecurityException {
        try (StandIns standIns = standIns(new PinPad.Settings())) {
            System.out.println("Stand-ins: payment host on 127.0.0.1, ports of environment 0; PIN pad "
                    + standIns.pinPad.pinPad().settings().serial + " bonded over Bluetooth");
            Activity activity = launch();
            screenshot(activity, "start");
            System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
            for (String text : texts(activity)) {
                System.out.println("  " + text);
            }
        }
    }

    /**
     * Starts the payment host stand-in and bonds the PIN pad stand-in with these settings, named
     * as its serial number, serving it on the sockets the app opens. Call it on the test's thread
     * before the app connects, and close it at the end (the host's ports are the machine's).
     */
    public static StandIns standIns(PinPad.Settings pinPad) throws IOException, GeneralSecurityException {
        PaymentHost host = PaymentHost.start();
        try {
            return new StandIns(host, PinPadLink.attach(pinPad));
        } catch (IOException | RuntimeException e) {
            host.stop();
            throw e;
        }
    }

    /** The running stand-ins; closing stops them. */
    public static final class StandIns implements Closeable {
        public final PaymentHost host;
        public final PinPadLink pinPad;

        private StandIns(PaymentHost host, PinPadLink pinPad) {
            this.host = host;
            this.pinPad = pinPad;
        }

        @Override
        public void close() {
            pinPad.close();
            host.stop();
        }
    }

    /**
     * Launches the manifest's launcher activity and returns the activity on screen once the ones
     * that only route (start another and finish) are done.
     */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(intent));
    }

    /**
     * Creates, starts and resumes the activity the intent names, as Android does for
     * startActivity.
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * While the activity has finished after starting another, starts that one.
     */
    public static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (activity.isFinishing() && next != null) {
            shadowOf(activity).getNextStartedActivity();
            activity = start(next);
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return activity;
    }

    /**
     * Runs what is due on the main thread.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second of screen time pass, so animations (drawer, dialogs) reach their end.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Lets background tasks (AsyncTask threads) and the main thread run until the condition
     * holds; fails after the timeout.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * The windows on screen, bottom first: the activity and the dialogs shown over it.
     */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /**
     * Draws the screen with native graphics to target/screens/NAME.png; dialogs are centred over
     * a dimmed activity.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        settle();
        List<View> windows = windows(activity);
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The texts visible on screen (in part or whole), window by window, in layout order.
     */
    public static List<String> texts(Activity activity) {
        settle();
        List<String> texts = new ArrayList<>();
        for (View window : windows(activity)) {
            collectTexts(window, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
