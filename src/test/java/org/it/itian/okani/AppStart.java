package org.it.itian.okani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host, from the manifest's launcher activity. It
 * starts the AWS stand-in with the seed data of stubs/aws/seed, lets the app run as Android would
 * (the looper's clock goes on with real time), starts each activity that the app starts, and writes
 * a screenshot of each screen to target/start. With -Dstart.signedIn=true the seeded user has
 * signed in earlier. It does the host's part only.
 *
 *     mvn -q test -Dtest=AppStart [-Dstart.signedIn=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Hash key of the user in the seed data; loaded only when start.signedIn is set.
     */
    private static final String SEEDED_USER = "DEMO@MAIL.EXAMPLE";
    /** How long each screen is left to run, in real time. */
    private static final long SCREEN_MILLIS = 4000;

    /**
     * Every screen opened so far; its size numbers the screenshots 1, 2, 3, and so on.
     */
    private final List<Activity> mlstScreens = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() {
        // Without the aws.standin.dir property the path is just seed/seed.json, relative to the
        // working directory.
        AwsStandIn.start(new File(System.getProperty("aws.standin.dir"), "seed/seed.json").getPath());
    }

    @Test
    public void start() throws Exception {
        // Saved before the launch intent is taken, so the first activity already finds a signed-in
        // user.
        if (Boolean.getBoolean("start.signedIn")) {
            OkaniApplication.saveUserInPreferences(RuntimeEnvironment.getApplication(),
                    UserDAO.loadUser(DynamoDBManager.getMapper(), SEEDED_USER));
        }
        // The manifest's launcher activity; when there is none the intent is null and no screen is
        // opened.
        Intent objIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File objDir = new File("target/start");
        objDir.mkdirs();
        while (objIntent != null) {
            if (objIntent.getComponent() == null) {
                // a system screen, such as the permission request: nothing of the app's to show
                System.out.println("system screen: " + objIntent.getAction());
                objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                continue;
            }
            Activity objActivity = open(objIntent);
            // Runs before the screenshot so that loads and layout have time to show.
            run();
            // Numbered after the activity is added, so the first file is named "1-" followed by
            // the activity's class name and ".png".
            File objFile = new File(objDir, (mlstScreens.size()) + "-" + objActivity.getClass().getSimpleName() + ".png");
            screenshot(objActivity, objFile);
            System.out.println("screen " + mlstScreens.size() + ": " + objActivity.getClass().getName() + " -> " + objFile.getPath());
            // Takes the next activity the app asked for; the loop ends when none is left.
            objIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent objIntent) throws ClassNotFoundException {
        Class<? extends Activity> clsActivity = (Class<? extends Activity>) Class.forName(objIntent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        ActivityController<? extends Activity> objController = Robolectric.buildActivity(clsActivity, objIntent).setup();
        mlstScreens.add(objController.get());
        return objController.get();
    }

    /**
     * Runs the main looper for a while, its clock following real time, while the app's background
     * tasks run on their own threads.
     */
    private void run() throws InterruptedException {
        ShadowLooper objLooper = shadowOf(getMainLooper());
        long lStart = System.nanoTime();
        // 4000 ms in nanoseconds: 4000 * 1,000,000 = 4,000,000,000.
        while (System.nanoTime() - lStart < SCREEN_MILLIS * 1_000_000L) {
            // The looper clock moves 20 ms, then the thread sleeps 20 ms, so the clock keeps pace
            // with real time while background threads work.
            objLooper.idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private void screenshot(Activity objActivity, File objFile) throws Exception {
        View objView = objActivity.getWindow().getDecorView().getRootView();
        // At least 1 x 1: createBitmap throws on a zero size, as for a view not yet laid out.
        Bitmap objBitmap = Bitmap.createBitmap(Math.max(objView.getWidth(), 1), Math.max(objView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        objView.draw(new Canvas(objBitmap));
        try (FileOutputStream objOut = new FileOutputStream(objFile)) {
            objBitmap.compress(Bitmap.CompressFormat.PNG, 100, objOut);
        }
    }
}
