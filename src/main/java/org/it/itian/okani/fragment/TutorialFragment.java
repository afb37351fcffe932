/*
 * Shows one tutorial page. The position given to newInstance is stored in the arguments.
 * onCreateView reads it back, and a switch fills a background image, header and description for
 * the home, explore or store screen. A position other than 0, 1 or 2 matches no case, so the three
 * views keep what the layout gives them.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.it.itian.okani.R;
import org.it.itian.okani.customViews.CustomFontTextView;

public class TutorialFragment extends BaseStoreProfileFragment {
    /**
     * Arguments key for the page index; the three constants below are the values the switch
     * handles.
     */
    public static final String POSITION_ARG = "POSITION_ARG";
    public static final int TUTORIAL_HOME_POSITION = 0;
    public static final int TUTORIAL_EXPLORE_POSITION = 1;
    public static final int TUTORIAL_STORE_POSITION = 2;
    private ImageView layoutBG;
    private CustomFontTextView txtHeader;
    private CustomFontTextView txtDescription;


    public static TutorialFragment newInstance(int position) {
        TutorialFragment myFragment = new TutorialFragment();
        Bundle args = new Bundle();

        args.putInt(POSITION_ARG, position);

        myFragment.setArguments(args);
        return myFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Bundle.getInt gives 0 when the key is absent, so a fragment without this argument shows
        // the home page; getArguments() itself must be non-null.
        int position = getArguments().getInt(POSITION_ARG);
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        layoutBG = (ImageView) view.findViewById(R.id.layout_bg);
        txtHeader = (CustomFontTextView) view.findViewById(R.id.txt_tut_header);
        txtDescription = (CustomFontTextView) view.findViewById(R.id.txt_tut_desc);

        // Example: newInstance(2) reaches the store case and shows the tutorial_store image with
        // its header and description.
        switch (position) {
            case TUTORIAL_HOME_POSITION:
                layoutBG.setImageResource(R.drawable.tutorial_home);
                txtHeader.setText(R.string.tutorial_home_screen);
                txtDescription.setText(R.string.tutorial_home);
                break;

            case TUTORIAL_EXPLORE_POSITION:
                layoutBG.setImageResource(R.drawable.tutorial_explore);
                txtHeader.setText(R.string.tutorial_explore_screen);
                txtDescription.setText(R.string.tutorial_explore);
                break;

            case TUTORIAL_STORE_POSITION:
                layoutBG.setImageResource(R.drawable.tutorial_store);
                txtHeader.setText(R.string.tutorial_store_screen);
                txtDescription.setText(R.string.tutorial_store);
                break;


        }
        return view;
    }


}
