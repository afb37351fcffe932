/*
 * Provides the shared base for offer feed fragments: it reads the user from the fragment
 * arguments, keeps the fragment registered on the default EventBus from onCreate to onDestroy, and
 * wires a swipe-to-refresh layout so that each pull calls fetchLatestUpdatedData(true). Subclasses
 * call super.onCreateView before building their own views, and receive favourite and follow
 * changes through the two abstract event methods.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;

/**
 * Base Feed Fragment
 */
public abstract class BaseFeedFragment extends BaseFragment {
    public static final String USER_ARG = "User_OBj";
    protected User mobjUser;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding a parcelable under USER_ARG, as the subclasses' newInstance
        // methods set. Subclasses use mobjUser right after this returns, and they supply their own
        // view in place of the null returned here.
        mobjUser = getArguments().getParcelable(USER_ARG);
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered here and unregistered in onDestroy, so events keep arriving
        // while its view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    /**
     * used to set up the swipe refresh layout
     * @param view
     * @param swipeContainerLayoutId
     */
    protected void setSwipeToRefreshLayout(View view,int swipeContainerLayoutId){
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(swipeContainerLayoutId);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);

        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchLatestUpdatedData(true);
            }
        });
    }

    /**
     * Stops the refresh indicator shortly after a refresh; subclasses load the data.
     * @param showProgress
     */
    protected void fetchLatestUpdatedData(boolean showProgress){
        // The default only clears the spinner 250 ms later on the calling thread's looper. Both
        // feed subclasses override this without calling super and clear the spinner when the load
        // result arrives.
        if(mSwipeRefreshLayout != null && showProgress){
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 250);
        }
    }

    public abstract void onEvent(FavouriteEvent favouriteEvent);

    public abstract void onEvent(FollowEvent followEvent);
}
