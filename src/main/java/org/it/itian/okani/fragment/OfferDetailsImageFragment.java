/*
 * Shows one offer image full screen in a zoomable view. Picasso loads it from
 * OkaniApplication.IMAGE_URL_CONTXT joined with the name given to newInstance. newInstance stores
 * that name in the arguments and onCreateView reads it back, so the fragment has to be built
 * through newInstance. A progress spinner shows until Picasso reports success or error, and an
 * error also shows a short toast.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;

public class OfferDetailsImageFragment extends BaseFragment {
    public static final String IMAGE_URL_ARG = "IMAGE_NAME";
    private CircularProgressBar mCircularProgress;
    private ImageViewTouch imvOfferDetailImg;

    private String mstrImageURL;


    public static OfferDetailsImageFragment newInstance(String imageURL) {

        OfferDetailsImageFragment myFragment = new OfferDetailsImageFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_URL_ARG, imageURL);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() is null for a fragment not made by newInstance, and this line would then
        // throw.
        mstrImageURL = getArguments().getString(IMAGE_URL_ARG);
        View view = inflater.inflate(R.layout.fragment_offer_details_image, container, false);

        mCircularProgress = (CircularProgressBar) view.findViewById(R.id.circularProgress);
        imvOfferDetailImg = (ImageViewTouch) view.findViewById(R.id.imv_offer_detail);
        imvOfferDetailImg.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        // The URL is plain string concatenation of the prefix and the stored name, with no
        // separator added here.
        Picasso.with(mContext)
                .load(OkaniApplication.IMAGE_URL_CONTXT + mstrImageURL)
                .into(imvOfferDetailImg, new Callback() {

                    @Override
                    public void onSuccess() {
                        mCircularProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mCircularProgress.setVisibility(View.GONE);
                        // The spinner is hidden in both callbacks, but the toast is shown only
                        // while mContext is set.
                        if (mContext != null) {
                            Toast.makeText(mContext, "Can't load image now", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        return view;
    }

}
