/*
 * Starts Android share flows: a plain-text chooser, a send intent aimed at one named app with
 * text, a deep link and an optional image, a Facebook link-share dialog for an offer, and image
 * shares built from an ImageView's bitmap. The bitmap helpers turn the view's drawable into a URI,
 * either by inserting it into the media store or by writing a JPEG file under the app's image
 * path. Both helpers return null when the drawable is not a bitmap.
 */
package org.it.itian.okani.utl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.activity.BaseActivity;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.Offer;

public class ShareUtil
{
    /**
     * Intent to share the url of application download
     * @param context
     */
    public static void shareURL(Context context, String sharedURL)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedURL);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share link using"));
    }

    /**
     * Intent to share the deep url of store to a specific messaging apps available in the user's device
     * e.g. WhatsApp
     */
    public static void shareURL(Context context, String appPackageName, String appName, String strMessage , Uri deepLink)
    {
        // Passing a null image URI makes shareToApp send text only.
        shareToApp(context, appPackageName, appName, strMessage, deepLink , null);
    }

    public static void shareImageAndURL(Context context, String appPackageName, String appName, String strMessage , Uri deeplink , Uri imageUri)
    {
        shareToApp(context, appPackageName, appName, strMessage, deeplink, imageUri);
    }

    /**
     * Method to handle probable app sharing
     *
     *
     * @param context
     * @param appPackageName
     * @param appName
     * @param strMessage
     * @param deepLink
     * @param imageUri
     */
    private static void shareToApp(Context context,
                                    String appPackageName,
                                    String appName ,
                                    String strMessage ,
                                    Uri deepLink,
                                    Uri imageUri)
    {
        // The target is an explicit component, so appPackageName and appName must name an
        // installed activity, or startActivity throws ActivityNotFoundException.
        final ComponentName name=new ComponentName(appPackageName, appName);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // Only an image share sets a MIME type; a text-only share leaves the type unset.
        if(imageUri != null)
        {
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        }
        // deepLink must not be null. The message "Sale" gives "Sale : ", then a line break, a
        // space and the link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, strMessage + " : \n "+ deepLink.toString());
        sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets a non-activity context start the target, and the read-URI grant lets the
        // other app open a content URI passed as the image.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setComponent(name);
        context.startActivity(sendIntent);
    }

    /**
     * Method to initialize facebook sharing settings
     */
    public static void setupFacebookShareIntent(BaseActivity context , Uri deeplink , Offer offer)
    {
        ShareDialog shareDialog = new ShareDialog(context);

        // offer.getStore() must not be null. The description lists both prices on separate lines,
        // and the image URL is the path OfferDAO gives for this offer.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(offer.getStore().getName())
                .setContentDescription(offer.getDescription() + "\nPrice From : " + offer.getPriceFrom() + "\nPrice To : " + offer.getPriceTo())
                .setContentUrl(deeplink)
                .setImageUrl(Uri.parse(OfferDAO.getImagePath(offer)))
                .build();

        shareDialog.show(linkContent);

    }

    public static void onShareItem(Context context , ImageView ivImage)
    {
        String strMessage = "Okani." + System.getProperty("line.separator");
        strMessage += "Image Description." + System.getProperty("line.separator");

        // When the view holds no bitmap, or the media store insert fails, nothing is shared.
        Uri bmpUri = getImageURI(context , ivImage);
        if (bmpUri != null)
        {
            // Construct a ShareIntent with link to image
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Launch sharing dialog for image
            context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    private static Uri getImageURI(Context context , ImageView siv)
    {
        Uri bmpUri = null;
        // Extract Bitmap from ImageView drawable
        Drawable mDrawable = siv.getDrawable();
        // Only a bitmap can be shared: any other drawable, or none, gives no URI.
        if (!(mDrawable instanceof BitmapDrawable))
        {
            return null;
        }
        Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();

        // Each call adds a new entry to the device's media store, so repeated shares leave
        // repeated copies in the gallery.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), mBitmap,  "Okani Share Image" , "Hello Iy is from Okani");
        // insertImage returns null when the image could not be stored
        if (path != null)
        {
            bmpUri = Uri.parse(path);
        }
        
        return bmpUri;
    }

    public static Uri getLocalBitmapUri(Context context, ImageView imageView)
    {
        Uri bmpUri = null;

        // Extract Bitmap from ImageView drawable
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            try {
                // The file name is fixed, so each call overwrites the previous shared photo, and
                // any URI returned earlier then points to the newest image.
                File file =  new File(OkaniApplication.getImageFullPath("_shared_photo"));
                FileOutputStream out = new FileOutputStream(file);
                // The bitmap is written as JPEG at quality 90; any failure while writing is
                // printed and the method returns null.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            }
            catch (Exception e)
            {

                e.printStackTrace();
            }
        }
        return bmpUri;
    }
}
