/*
 * Checks services and helpers outside the screens: the SystemInitializationTask run by the
 * application's start and with a listener, the S3 upload, URL and download helpers, SNS
 * publishing, the share intents and the media store file helpers. Asynchronous work is waited on
 * in three ways. drainTasks queues a marker behind the AsyncTasks on the serial executor,
 * runTransfer starts the TransferService the SDK asked for and watches its listener, and waitFor
 * polls a condition. MediaStoreHost is registered under the "media" authority to answer the file
 * helpers' queries and record their deletes.
 */
package org.it.itian.okani;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.service.AmazonS3ClientManager;
import org.it.itian.okani.service.AmazonSNSClientManager;
import org.it.itian.okani.service.SystemInitializationTask;
import org.it.itian.okani.utl.FileUtil;
import org.it.itian.okani.utl.ShareUtil;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system initialisation task and the public helpers that no screen calls yet.
 */
public class ServicesTest extends AppTestSupport {

    /** The application's start loads the general store and the cities into the application. */
    @Test
    public void startLoadsGeneralStoreAndCities() throws Exception {
        City objCity = newCity();
        // Calling onCreate again starts the initialisation task, and drainTasks waits for it on
        // the serial executor before the checks.
        app().onCreate();
        drainTasks();
        assertEquals("3", OkaniApplication.getGeneralStore().getLastOfferHash());
        assertTrue(OkaniApplication.getCities().contains(objCity));
    }

    /** The listener hears SUCCESS, or FAILED with the reason when there is no connection. */
    @Test
    public void initialisationTellsItsListener() {
        // A one-element array lets the lambda leave a result the test can read, with status and
        // message joined into one string.
        String[] arrResult = new String[1];
        SystemInitializationTask.SystemInitializationListener objListener = (nStatus, strMessage) -> arrResult[0] = nStatus + strMessage;
        new SystemInitializationTask(app(), objListener).execute();
        waitFor("success", () -> arrResult[0] != null);
        // On success the message adds nothing, so the string is the status code alone.
        assertEquals(SystemInitializationTask.SUCCESS_STATUS_CODE + "", arrResult[0]);

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The general store is cleared first, so the check below shows that a failed run sets
        // none.
        OkaniApplication.setGeneralStore(null);
        arrResult[0] = null;
        new SystemInitializationTask(app(), objListener).execute();
        waitFor("failure", () -> arrResult[0] != null);
        assertEquals(SystemInitializationTask.FAILED_STATUS_CODE + "No Connection available..", arrResult[0]);
        assertNull(OkaniApplication.getGeneralStore());
    }

    /** An uploaded image answers at its presigned URL, and both downloads read it back. */
    @Test
    public void s3HelpersMoveOfferImages() throws Exception {
        // unique gives each run a fresh object key.
        String strName = unique("offers/image") + ".jpg";
        File objUpload = new File(app().getCacheDir(), "upload.jpg");
        byte[] arrImage = jpeg();
        Files.write(objUpload.toPath(), arrImage);
        // uploadImage returns an observer, and runTransfer drives its transfer to completion.
        runTransfer(AmazonS3ClientManager.uploadImage(strName, objUpload));

        // The presigned URL is opened directly, without the SDK, and must return the uploaded
        // bytes.
        try (InputStream objIn = new URL(AmazonS3ClientManager.getImageURL(strName)).openStream()) {
            assertArrayEquals(arrImage, objIn.readAllBytes());
        }
        File objDownload = new File(app().getCacheDir(), "download.jpg");
        runTransfer(AmazonS3ClientManager.downloadOfferImage(objDownload, strName));
        assertArrayEquals(arrImage, Files.readAllBytes(objDownload.toPath()));
        // The downloaded bitmap is decoded and its width must be 400.
        assertEquals(400, AmazonS3ClientManager.downloadOfferBitmap(strName).getWidth());
    }

    /** A message published to a user's endpoint is sent as a GCM data notice. */
    @Test
    public void publishMessageToUserSendsGcmNotice() throws Exception {
        // An endpoint is made for a fresh token so the publish has a target.
        String strArn = AmazonSNSClientManager.createPlatformEndpoint(unique("token"));
        String strText = unique("Hello ");
        AmazonSNSClientManager.publishMessageToUser(strArn, strText);

        JsonObject objSent = null;
        // Reads the published messages as a JSON array; the loop keeps the last entry whose
        // TargetArn is this endpoint, and objSent stays null if none is.
        try (InputStream objIn = new URL("http://localhost/_standin/sns/published").openStream()) {
            for (JsonElement objItem : parse(new String(objIn.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                objSent = strArn.equals(objItem.getAsJsonObject().get("TargetArn").getAsString()) ? objItem.getAsJsonObject() : objSent;
            }
        }
        assertEquals("json", objSent.get("MessageStructure").getAsString());
        // Message is itself a JSON string keyed by platform, and its GCM entry is another JSON
        // string whose data object holds the text and type 1.
        String strGcm = parse(objSent.get("Message").getAsString()).getAsJsonObject().get("GCM").getAsString();
        JsonObject objData = parse(strGcm).getAsJsonObject().getAsJsonObject("data");
        assertEquals(strText, objData.get("Message").getAsString());
        assertEquals(1, objData.get("NotificationType").getAsInt());
    }

    /** The share helpers start a send of the link, the URL and the image. */
    @Test
    public void shareHelpersSendLinkAndImage() {
        Activity objActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // shareDeepLink starts a plain ACTION_SEND, while the ShareUtil helpers wrap theirs in a
        // chooser, which chosen unwraps.
        OkaniApplication.shareDeepLink("https://okani.example/offers/1/2", objActivity);
        Intent objIntent = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, objIntent.getAction());
        assertEquals("https://okani.example/offers/1/2", objIntent.getStringExtra(Intent.EXTRA_TEXT));

        ShareUtil.shareURL(objActivity, "https://okani.example/app");
        objIntent = chosen(objActivity);
        assertEquals(Intent.ACTION_SEND, objIntent.getAction());
        assertEquals("https://okani.example/app", objIntent.getStringExtra(Intent.EXTRA_TEXT));

        ImageView objImage = new ImageView(objActivity);
        // A 40 by 30 bitmap gives the view something to share, and the stream extra must be a
        // media store image URI.
        objImage.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ShareUtil.onShareItem(objActivity, objImage);
        objIntent = chosen(objActivity);
        assertEquals("image/*", objIntent.getType());
        assertTrue(objIntent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // An image view that shows nothing shares nothing.
        ShareUtil.onShareItem(objActivity, new ImageView(objActivity));
        // Nothing was started, so the next started activity is null.
        assertNull(shadowOf(objActivity).getNextStartedActivity());
    }

    /** The file helpers read an image's path from the media store and remove an image from it. */
    @Test
    public void fileHelpersUseTheMediaStore() {
        // Registering under the "media" authority makes MediaStore URIs resolve to MediaStoreHost.
        MediaStoreHost objMedia = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        Uri objUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        // The host's query builds the path "/sdcard/DCIM/7.jpg" from image 7.
        assertEquals("/sdcard/DCIM/7.jpg", FileUtil.getRealPathFromURI(objUri, app()));
        // No row for an image the store doesn't hold, and no cursor where no provider answers.
        assertNull(FileUtil.getRealPathFromURI(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8), app()));
        assertNull(FileUtil.getRealPathFromURI(Uri.parse("content://org.it.itian.okani.none/images/7"), app()));

        FileUtil.removeImage(7, app());
        // The host records the delete as URI, where clause and argument array: here the whole
        // images collection with _id=? and [7].
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _id=? [7]", objMedia.mstrDeleted);
    }

    /**
     * The host's media store (Robolectric's own refuses a delete on the whole collection): the
     * image row asked for, with its file path (none for image 8), and the last delete asked of it.
     */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Set by delete; it stays null until a delete arrives, and each later delete overwrites
         * it.
         */
        String mstrDeleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri objUri, String[] arrColumns, String strWhere, String[] arrArgs, String strOrder) {
            // The cursor has one DATA column and ignores the projection and selection; the path
            // comes from the URI's last segment, and for "8" the cursor has no row.
            MatrixCursor objCursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (!"8".equals(objUri.getLastPathSegment())) {
                objCursor.addRow(new Object[]{"/sdcard/DCIM/" + objUri.getLastPathSegment() + ".jpg"});
            }
            return objCursor;
        }

        @Override
        public int delete(Uri objUri, String strWhere, String[] arrArgs) {
            // Joins URI, where clause and arguments with spaces, the form the test checks, and
            // reports one row deleted whatever it is asked.
            mstrDeleted = objUri + " " + strWhere + " " + Arrays.toString(arrArgs);
            return 1;
        }

        @Override
        public String getType(Uri objUri) {
            return null;
        }

        @Override
        public Uri insert(Uri objUri, ContentValues objValues) {
            // Insert and update are not used by these tests; they return null and 0.
            return null;
        }

        @Override
        public int update(Uri objUri, ContentValues objValues, String strWhere, String[] arrArgs) {
            return 0;
        }
    }

    /** AsyncTasks run one after another: waits for those started so far. */
    private static void drainTasks() throws Exception {
        // The executor runs tasks in order, so once this empty task runs, every task queued before
        // it has finished; get throws a TimeoutException after 30 seconds.
        FutureTask<Void> objDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(objDone);
        objDone.get(30, TimeUnit.SECONDS);
    }

    /** Runs the transfer service that the SDK started, as the host would, until the transfer ends. */
    private static void runTransfer(TransferObserver objObserver) {
        // Holds the latest state reported; only COMPLETED ends the wait, so a failed transfer
        // leaves waitFor to run out.
        TransferState[] arrState = new TransferState[1];
        objObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int nId, TransferState eState) {
                arrState[0] = eState;
            }

            @Override
            public void onProgressChanged(int nId, long lCurrent, long lTotal) {
            }

            @Override
            public void onError(int nId, Exception ex) {
            }
        });
        // Builds the service from the next started service intent, which the SDK's start request
        // left, and delivers the start command by hand, since Robolectric does not run started
        // services by itself.
        Robolectric.buildService(TransferService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor("the transfer", () -> arrState[0] == TransferState.COMPLETED);
    }

    private static JsonElement parse(String strJson) {
        // Parses with an instance of Gson's JsonParser.
        return new JsonParser().parse(strJson);
    }

    private static Intent chosen(Activity objActivity) {
        // Takes the next started intent, checks that it is a chooser, and returns the intent it
        // wraps in EXTRA_INTENT.
        Intent objChooser = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, objChooser.getAction());
        return objChooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
