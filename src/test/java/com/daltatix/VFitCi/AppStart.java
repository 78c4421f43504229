/*
 * Walks the app from its launcher activity through up to five screens inside one Robolectric test.
 * For each screen, start builds the activity from the intent the previous screen started, then
 * repeatedly lets answer grant any permission request and advances the main looper, until another
 * activity with a component is started or the screen finishes. After that wait, show draws the
 * decor view to a PNG when the view has a size and printTexts writes out the visible texts. answer
 * is public and static, so other tests use it to grant or refuse the same permission requests.
 */
package com.daltatix.VFitCi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start here, with Robolectric as its host: starts the stand-in backend, launches the manifest's launcher activity
 * as the system does, answers each permission request with Allow, runs the main looper until the
 * next screen opens, saves a PNG of every screen under target/start/ and prints its texts.
 * Run by the README's start command (mvn test -Dtest=AppStart); surefire leaves it out otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend is running before the first activity is created, so requests made from
        // onCreate already have a server to reach.
        System.out.println("Stand-in backend at " + Backend.start().url());
        Application app = RuntimeEnvironment.getApplication();
        // The system property vfitci.out replaces the base folder, which is target by default, so
        // the images land in <base>/start. mkdirs changes nothing when the folder already exists.
        File out = new File(System.getProperty("vfitci.out", "target"), "start");
        out.mkdirs();
        // Resolves the launcher activity declared in the manifest; when there is none the intent
        // is null and the loop below never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Counts screens from 1 so file names sort in visiting order, e.g. the third screen of
        // type HomeActivity becomes 3-HomeActivity.png.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type;
            try {
                // Only a missing class ends the walk quietly; a class that exists but is not an
                // Activity makes asSubclass throw ClassCastException, which fails the test.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(intent.getComponent().getClassName() + " is not in the build: the start ends here.");
                return;
            }
            // setup() runs create, start, postCreate, resume and makes the activity visible, so
            // its window has a decor view to lay out and draw.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the wait below looks only for an activity this screen starts; if it
            // starts none, the outer loop stops after this screen.
            intent = null;
            // At most 30 ticks of 500 ms, i.e. 15 s of looper time, ending early on a started
            // activity or when the screen finishes itself.
            for (int tick = 0; tick < 30 && intent == null && !activity.isFinishing(); tick++) {
                // A request made in onCreate or onResume is already recorded at this point, so it
                // is granted before any delayed work runs; answer returns false when nothing was
                // asked.
                answer(activity, true);
                // Advances the paused main looper's clock by 500 ms and runs every task due in
                // that span, so timed posts such as a splash delay actually fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // the system's own permission dialogs are answered above, not opened
                do intent = shadowOf(app).getNextStartedActivity();
                while (intent != null && intent.getComponent() == null);
            }
            // Drawn after the wait, so the image shows the screen as it ended, including one that
            // is finishing.
            show(activity, new File(out, screen + "-" + type.getSimpleName() + ".png"));
        }
    }

    /**
     * Answers the permission dialog that the activity opened, if any, as a user would (Allow or
     * Deny), through the activity result that the system's dialog sends back. Returns whether
     * there was one.
     */
    public static boolean answer(Activity activity, boolean allow) {
        // Taking the recorded request consumes it, so a start-for-result that is not a permission
        // request is dropped and the method returns false.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // This action string is the one the framework puts on the intent that requestPermissions
        // starts for its system dialog.
        if (asked == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) return false;
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println((allow ? "Allow: " : "Deny: ") + Arrays.toString(names));
        // One code per requested name, in the same order, all granted or all denied.
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting on the application shadow as well keeps later checkSelfPermission calls
        // consistent with the answer; a denial revokes nothing already granted.
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        // receiveResult delivers the result under the request code recorded for that intent, which
        // is how the activity learns the answer as it would from the real dialog.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return true;
    }

    /**
     * Always prints the screen header and texts; the PNG is written only when the decor view has
     * been laid out.
     */
    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png);
        // A view with zero width or height would make createBitmap throw, so an unmeasured screen
        // gets no image.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        printTexts(root);
    }

    /**
     * Depth-first in child order; a view that is INVISIBLE or GONE ends the walk for its whole
     * subtree, and empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
