/*
 * A Picasso target that, once an image loads, posts the bitmap on the default EventBus and then
 * saves it under the name given at construction. The file write at quality 100 runs on a new
 * thread, so the load callback returns at once. A failed load only prints a line.
 */
package org.it.itian.okani.utl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.events.OnDownloadImageFinishedEvent;

public class ImageDownloaderTarget implements Target {

    private String strImageName ;

    public ImageDownloaderTarget(String imageNamae)
    {
        strImageName = imageNamae;

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Ignore
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        System.out.println("Failed");
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

        EventBus.getDefault().post(new OnDownloadImageFinishedEvent(bitmap));

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                ImageProcessingUtil.compressBitmapToFile(bitmap , strImageName , 100);

            }
        }).start();
    }
}
