/*
 * Holds one process-wide S3 client and TransferUtility for the image bucket. init must run first:
 * getAmazonS3Instance throws until then, and the other methods use the static fields directly.
 * Uploads, downloads and presigned URLs all target OFFERS_BOKET. Transfers go through
 * TransferUtility and return a TransferObserver that the caller can watch. downloadOfferBitmap is
 * a blocking direct read.
 */
package org.it.itian.okani.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

public class AmazonS3ClientManager {
    private static AmazonS3 s3 = null;
    private static TransferUtility transferUtility;

    public static String OFFERS_BOKET = "okani-offers";
    public static String Users_Folder = "Users";

    public static String OBJECT_NAME = "la-grande-shoes.jpg";

    /**
     * Builds the client from the Cognito credentials, sets its region and wraps it in a
     * TransferUtility. Calling it again replaces both static instances.
     */
    public static void init(Context context, Regions REGION, CognitoCachingCredentialsProvider credentialsProvider) {
        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(REGION));

        transferUtility = new TransferUtility(s3, context);
    }

    public static AmazonS3 getAmazonS3Instance() {

        if (s3 == null) {
            throw new IllegalStateException("AmazonS3 not initialized yet");
        }
        return s3;
    }

    /**
     * Produces a time-limited GET link. For example, at current time T ms the link expires at T +
     * 3,600,000 ms. The URL is also printed to standard output.
     */
    public static String getImageURL(String imageName) {
        GeneratePresignedUrlRequest generatePresignedUrlRequest =
                new GeneratePresignedUrlRequest(OFFERS_BOKET, imageName, HttpMethod.GET);
        Date expiration = new Date();
        long milliSeconds = expiration.getTime();
        milliSeconds += 1000 * 60 * 60; // Add 1 hour.
        expiration.setTime(milliSeconds);

        generatePresignedUrlRequest.setExpiration(expiration);
        URL url = s3.generatePresignedUrl(generatePresignedUrlRequest);

        System.out.println("Pre-Signed URL = " + url.toString());
        return url.toString();
    }

    public static TransferObserver downloadOfferImage(File imageFile, String imageName) {
        TransferObserver observer = transferUtility.download(OFFERS_BOKET, imageName, imageFile);
        return observer;
    }

    /**
     * Objects are stored with the PublicRead canned ACL, so they can be read without signing.
     */
    public static TransferObserver uploadImage(String imageName, File file) {
        TransferObserver observer = transferUtility.upload(OFFERS_BOKET, imageName, file, CannedAccessControlList.PublicRead);
        return observer;
    }

    public static TransferObserver uploadUserProfileImage(String imageName, File file) {
        // Places the file under the Users folder of the same bucket. For example, imageName
        // "abc.jpg" becomes key "Users/abc.jpg".
        TransferObserver observer = transferUtility.upload(OFFERS_BOKET, Users_Folder + "/" + imageName, file, CannedAccessControlList.PublicRead);
        return observer;
    }


    /**
     * Blocking network call, so it must not run on the main thread. The whole object is read into
     * memory before decoding. BitmapFactory returns null if the bytes are not a decodable image.
     */
    public static Bitmap downloadOfferBitmap(String imageName) throws IOException {
        S3ObjectInputStream content = s3.getObject(OFFERS_BOKET, imageName).getObjectContent();
        try {
            byte[] bytes = IOUtils.toByteArray(content);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        } finally {
            // Closing the stream gives the connection back to the client.
            content.close();
        }

    }
}
