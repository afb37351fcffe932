package org.it.itian.okani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.service.AmazonS3ClientManager;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the AWS stand-in (one per JVM), a clean application state before each
 * test, data made through the app's own mapper, and waiting for the app's background tasks.
 * Every test makes its own city, stores and offers, so that tests don't see each other's data.
 * Offers go to the buckets 1..3 that the general store (id "0") spans.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Different in every JVM, so that a stand-in kept running between runs holds no clashes. */
    private static final int RUN = (int) (System.currentTimeMillis() / 1000 % 100000);
    /**
     * Shared by unique, newCity and newOffers, so every call within the JVM gets a fresh number.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @BeforeClass
    public static void startStandIn() {
        AwsStandIn.start();
    }

    @Before
    public void resetApplicationState() throws Exception {
        // The application's start-up task (SystemInitializationTask) runs on the serial executor:
        // let it finish before its statics are cleared.
        awaitTasks();
        // The application's statics outlive a test, as they outlive an activity.
        OkaniApplication.saveUserInPreferences(app(), null);
        OkaniApplication.setCities(null);
        OkaniApplication.setGeneralStore(null);
        // Activities of earlier tests are never destroyed: give each test a new default bus, and a
        // new snackbar queue, whose current snackbar could be one of theirs.
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
        // Saved again before every test, so a change a test made to the general store's bucket
        // range does not reach the next test.
        Store objGeneral = new Store("0");
        objGeneral.setName("General");
        objGeneral.setFirstOfferHash("1");
        objGeneral.setLastOfferHash("3");
        mapper().save(objGeneral);
    }

    /**
     * Sets a static field to null; setAccessible lets it reach private fields.
     */
    private static void clearStatic(Class<?> clsOwner, String strField) throws Exception {
        Field objField = clsOwner.getDeclaredField(strField);
        objField.setAccessible(true);
        objField.set(null, null);
    }

    protected static OkaniApplication app() {
        return (OkaniApplication) RuntimeEnvironment.getApplication();
    }

    protected static DynamoDBMapper mapper() {
        return DynamoDBManager.getMapper();
    }

    protected static String unique(String strPrefix) {
        // E.g. unique("store") gives "store12345-7" when RUN is 12345 and the counter reaches 7.
        return strPrefix + RUN + "-" + COUNTER.incrementAndGet();
    }

    /** A city of its own, saved. */
    protected static City newCity() {
        // Id is RUN * 1000 + counter: with RUN 12345 and counter 8 that is 12345008.
        City objCity = new City(RUN * 1000 + COUNTER.incrementAndGet(), unique("City"));
        mapper().save(objCity);
        return objCity;
    }

    protected static Store newStore(String strName) {
        Store objStore = new Store(unique("store"));
        objStore.setName(strName);
        objStore.setAbout("About " + strName);
        // The folder is named after the store id; putImage uploads under the same folder name.
        objStore.setImagesFolderName(objStore.getId());
        objStore.setThumbImage("thumb.png");
        objStore.setCoverImage("cover.png");
        mapper().save(objStore);
        return objStore;
    }

    /** An offer of the store in the city, in the bucket, at a time (ms) that orders it. */
    protected static Offer newOffer(Store objStore, City objCity, int nBucket, long lTime, String strDescription) {
        // The bucket is the hash key and the time the range key, both as strings.
        Offer objOffer = new Offer(String.valueOf(nBucket), String.valueOf(lTime));
        objOffer.setStoreId(objStore.getId());
        objOffer.setCityId(objCity.getId());
        objOffer.setDescription(strDescription);
        objOffer.setPriceFrom(10);
        objOffer.setPriceTo(20);
        objOffer.setMainPhoto("main.png");
        objOffer.setDetails(new HashSet<>(java.util.Arrays.asList("Detail of " + strDescription)));
        mapper().save(objOffer);
        return objOffer;
    }

    /** Offers numbered 1..n, newest last, all in bucket 2. */
    protected static List<Offer> newOffers(Store objStore, City objCity, int n) {
        List<Offer> lstOffers = new ArrayList<>();
        // With RUN 12345 and the counter at 1000: 1,600,000,000,000 + 12,345,000,000 + 100,000 =
        // 1,612,345,100,000. Offer i gets that plus i. All times keep 13 digits, so their text
        // order is also their time order.
        long lBase = 1_600_000_000_000L + RUN * 1_000_000L + COUNTER.addAndGet(1000) * 100L;
        for (int i = 1; i <= n; i++) {
            // Bucket 2 lies inside the general store's range of 1 to 3.
            lstOffers.add(newOffer(objStore, objCity, 2, lBase + i, "Offer " + i));
        }
        return lstOffers;
    }

    /** A user of the city, saved and signed in as the app keeps a signed-in user. */
    protected static User signIn(City objCity) {
        User objUser = new User();
        // A fresh e-mail per test, so no two tests share a user.
        objUser.setHashKey(unique("user") + "@mail.example");
        objUser.setName("Test User");
        objUser.setPassword("secret1");
        objUser.setCityId(objCity.getId());
        objUser.setCityName(objCity.getName());
        mapper().save(objUser);
        // Stored both in the table and in the app's preferences, as a real sign-in leaves them.
        OkaniApplication.saveUserInPreferences(app(), objUser);
        return objUser;
    }

    protected static <T extends Activity> T launch(Class<T> clsActivity) {
        return launch(clsActivity, new Intent(app(), clsActivity));
    }

    protected static <T extends Activity> T launch(Class<T> clsActivity, Intent objIntent) {
        // After setup(), idle runs what the activity posted while starting.
        ActivityController<T> objController = Robolectric.buildActivity(clsActivity, objIntent).setup();
        idle();
        return objController.get();
    }

    /** Starts the activity that this one started last, as Android would. */
    @SuppressWarnings("unchecked")
    /** The home screen, its tutorial already seen. */
    protected static HomeActivity launchHome() {
        // Disabled before the launch, so the home screen opens on its content.
        OkaniApplication.disableTutorial(app());
        return launch(HomeActivity.class);
    }

    /** The activity's fragment of this class. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentActivity objActivity, Class<F> clsFragment) {
        // Only fragments the support manager holds right now; the first one of the class is
        // returned.
        for (Fragment objFragment : objActivity.getSupportFragmentManager().getFragments()) {
            if (clsFragment.isInstance(objFragment)) {
                return (F) objFragment;
            }
        }
        throw new AssertionError("no " + clsFragment.getSimpleName());
    }

    protected static <T extends Activity> T follow(Activity objFrom, Class<T> clsExpected) {
        // Consumes the intent: a second follow from the same activity gets the next one started,
        // or fails.
        Intent objIntent = shadowOf(objFrom).getNextStartedActivity();
        assertTrue("no activity started from " + objFrom, objIntent != null);
        assertTrue("started " + objIntent.getComponent(), objIntent.getComponent().getClassName().equals(clsExpected.getName()));
        return launch(clsExpected, objIntent);
    }

    protected static void idle() {
        // Runs what is due on the main looper now, without moving its clock.
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 30 s of real time. */
    protected static void waitFor(String strWhat, Callable<Boolean> objCondition) {
        // 30 s in nanoseconds.
        long lDeadline = System.nanoTime() + 30_000_000_000L;
        try {
            while (true) {
                idle();
                if (objCondition.call()) {
                    return;
                }
                if (System.nanoTime() > lDeadline) {
                    throw new AssertionError("timed out waiting for " + strWhat);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as it is, so the timeout message is kept; other exceptions from the
            // condition are wrapped below.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the tasks started so far finish and hand on their results (one failure or more). */
    protected static void settle() throws InterruptedException {
        // Tasks first, so their results are already posted to the main looper when idle runs it.
        awaitTasks();
        idle();
    }

    /** AsyncTasks run one after another: waits for those started so far. */
    private static void awaitTasks() throws InterruptedException {
        CountDownLatch objDone = new CountDownLatch(1);
        // A marker queued behind every task started so far; the serial executor runs them in
        // order, so its countdown means they have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(objDone::countDown);
        // Waits at most 30 s; a task still running by then is not waited for any longer.
        objDone.await(30, TimeUnit.SECONDS);
    }

    /** Runs the main looper's tasks one at a time, its clock following them, until the condition holds. */
    protected static void stepUntil(String strWhat, Callable<Boolean> objCondition) {
        long lDeadline = System.nanoTime() + 30_000_000_000L;
        try {
            while (!objCondition.call()) {
                assertTrue("timed out waiting for " + strWhat, System.nanoTime() < lDeadline);
                // Runs only the next queued task and moves the clock to its time, so a test can
                // see states that idle would pass over.
                shadowOf(getMainLooper()).runOneTask();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static boolean scrollToEnd(RecyclerView objList) {
        objList.scrollToPosition(objList.getAdapter().getItemCount() - 1);
        idle();
        // Always true, so it can serve as a waitFor condition that scrolls again on every poll.
        return true;
    }

    /**
     * A pull to refresh, at the top of the list where a user pulls it: the swipe layout around the
     * list shows its spinner and calls its listener. Answers that layout.
     */
    protected static SwipeRefreshLayout pullToRefresh(RecyclerView objList) {
        objList.scrollToPosition(0);
        idle();
        // The list's direct parent must be the SwipeRefreshLayout, or the cast fails.
        SwipeRefreshLayout objSwipe = (SwipeRefreshLayout) objList.getParent();
        // setRefreshing does not call the listener, so the listener is read from the layout's
        // private field and called directly.
        objSwipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(objSwipe, "mListener")).onRefresh();
        return objSwipe;
    }

    /** The first shown view with this id in the list's rows. */
    protected static View row(RecyclerView objList, int nId) {
        for (int i = 0; i < objList.getChildCount(); i++) {
            View objView = objList.getChildAt(i).findViewById(nId);
            // isShown skips rows where the view or one of its parents is hidden.
            if (objView != null && objView.isShown()) {
                return objView;
            }
        }
        throw new AssertionError("no row shows " + nId);
    }

    /** The shown texts of the views with this id in the list's rows, top to bottom. */
    protected static List<String> texts(RecyclerView objList, int nId) {
        List<String> lstTexts = new ArrayList<>();
        // Child order is layout order, top to bottom for a vertical list; only rows laid out now
        // are seen, not the whole adapter.
        for (int i = 0; i < objList.getChildCount(); i++) {
            TextView objText = objList.getChildAt(i).findViewById(nId);
            if (objText != null && objText.isShown()) {
                lstTexts.add(objText.getText().toString());
            }
        }
        return lstTexts;
    }

    /** A small PNG in the store's images folder on S3, where the app loads its photos from. */
    protected static void putImage(Store objStore, String strName) throws Exception {
        File objFile = File.createTempFile("photo", ".png");
        // An 8 x 8 image; its pixels don't matter, only that it decodes as a PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", objFile);
        // The key is "<imagesFolderName>/<name>", e.g. "store12345-7/main.png".
        AmazonS3ClientManager.getAmazonS3Instance().putObject(AmazonS3ClientManager.OFFERS_BOKET,
                objStore.getImagesFolderName() + "/" + strName, objFile);
    }

    /** The bytes of a small photo, as a camera or the gallery gives it. */
    protected static byte[] jpeg() {
        Bitmap objBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        objBitmap.eraseColor(Color.RED);
        ByteArrayOutputStream objOut = new ByteArrayOutputStream();
        objBitmap.compress(Bitmap.CompressFormat.JPEG, 90, objOut);
        return objOut.toByteArray();
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity objActivity) {
        // Searched from the decor view, so a snackbar anywhere in the window is found.
        TextView objText = find(objActivity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return objText == null ? null : objText.getText().toString();
    }

    protected static void waitForSnackbar(Activity objActivity, String strText) {
        try {
            waitFor("snackbar", () -> strText.equals(snackbarText(objActivity)));
        } catch (AssertionError e) {
            // Reports what was shown instead, or null when nothing was.
            throw new AssertionError("snackbar \"" + strText + "\" not shown; shown: " + snackbarText(objActivity));
        }
    }

    /**
     * Lets the shown snackbar run out its time and leave, as a user reads it before acting again. The
     * design library keeps a snackbar queued behind a shown one only by a weak reference, so one shown
     * meanwhile may be collected before it shows.
     */
    protected static void waitForSnackbarToEnd(Activity objActivity) {
        waitFor("the snackbar to end", () -> {
            // Moves the looper clock 100 ms on each poll, so the snackbar's timeout runs out in
            // looper time as well as real time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return snackbarText(objActivity) == null;
        });
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View objView, int nId) {
        // Depth first, the view before its children, so the first match in tree order is returned.
        if (objView.getId() == nId) {
            return (V) objView;
        }
        if (objView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) objView).getChildCount(); i++) {
                V objFound = find(((ViewGroup) objView).getChildAt(i), nId);
                if (objFound != null) {
                    return objFound;
                }
            }
        }
        return null;
    }
}
