package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bookserver.BookServer;

import com.ixtedor.bookrecommend.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, not a test (only the Maven profile "start" runs it): it starts the book server
 * replacement, points the app's HTTP at it, starts the app in Robolectric from the manifest's launcher
 * activity and lets time pass as on a device, following the activities it starts, until a screen waits
 * for the user. For each activity it reaches it prints the texts on screen and, where Robolectric's
 * native graphics runs, saves a PNG in the folder named by the system property start.out.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    /** A screen waits for the user when nothing changed and nothing is due for this long. */
    private static final int QUIET_MS = 3000;
    private static final int STEP_MS = 100;
    private static final int MAX_MS = 120000;

    private static BookServer sServer;
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private int mShown;

    /** AppTestRunner with native graphics where Robolectric's native runtime has this platform. */
    public static class Runner extends AppTestRunner {
        static {
            String os = System.getProperty("os.name").toLowerCase();
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64");
            String lib = os.contains("win") ? "windows/" + arch + "/robolectric-nativeruntime.dll"
                    : os.contains("mac") ? "mac/" + arch + "/librobolectric-nativeruntime.dylib"
                    : "linux/" + arch + "/librobolectric-nativeruntime.so";
            boolean can = Runner.class.getClassLoader().getResource("native/" + lib) != null;
            System.setProperty("robolectric.graphicsMode", can ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = BookServer.start(0).proxy();
        System.out.println("book server replacement on 127.0.0.1:" + sServer.port() + " (the app's HTTP proxy)");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = "";
        for (int ms = 0, quiet = 0; quiet < QUIET_MS && ms < MAX_MS && !mStack.isEmpty(); ms += STEP_MS) {
            // This passes real time for the book server and the app's background threads, which
            // the looper's clock does not move.
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(STEP_MS));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                show(top());
                top().pause().stop();
                launch(next);
            }
            closeFinished();
            // The request count is part of this state, so a call that is still arriving resets the
            // quiet time.
            String now = mStack.isEmpty() ? "" : texts(top().get()) + sServer.requests().size();
            // Quiet grows only in a step with no started activity, the same texts and call count,
            // and no task due; otherwise it goes back to 0. With 3000 and 100 that takes 30 such
            // steps.
            quiet = next == null && now.equals(last) && main.getNextScheduledTaskTime().isZero() ? quiet + STEP_MS : 0;
            last = now;
        }
        if (mStack.isEmpty()) {
            System.out.println("the app closed");
        } else {
            show(top());
        }
        System.out.println("calls to the book server: " + sServer.requests().size());
    }

    private ActivityController<? extends Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.add(Robolectric.buildActivity(activity, intent).setup());
    }

    /** Ends the activities that finished; when the top one did, the one below comes back. */
    private void closeFinished() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == mStack.size() - 1;
                if (wasTop) {
                    show(c);
                    c.pause();
                }
                c.stop().destroy();
                mStack.remove(i);
                if (wasTop && !mStack.isEmpty()) {
                    top().restart().start().resume();
                }
            }
        }
    }

    private void show(ActivityController<? extends Activity> c) {
        Activity activity = c.get();
        String name = ++mShown + "-" + activity.getClass().getSimpleName();
        System.out.println("== screen " + name);
        System.out.print(texts(activity));
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("   (no picture: Robolectric's native graphics does not run on "
                    + System.getProperty("os.name") + "/" + System.getProperty("os.arch") + ")");
            return;
        }
        File out = new File(System.getProperty("start.out", "target/start"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            View root = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
            System.out.println("   picture: " + out);
        } catch (Exception e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }

    /** The texts that show on screen, one a line, then those of a dialog in front. */
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("   ").append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
