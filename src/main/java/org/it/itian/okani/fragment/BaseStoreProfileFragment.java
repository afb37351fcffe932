/*
 * Reads a store and a user from the fragment arguments when the view is created. A subclass must
 * call super.onCreateView before using mobjStore or mobjUser, and must supply its own view, since
 * this returns null.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;

/**
 *  Base Class for All Fragment Classes in Store Profile UI
 */
public abstract class BaseStoreProfileFragment extends BaseFragment{
    public static final String STORE_ARG = "Store_OBj";
    /**
     * Its value differs from BaseFeedFragment.USER_ARG, so arguments for these fragments must be
     * put under this constant.
     */
    public static final String USER_ARG = "User_OBJ";

    protected Store mobjStore;
    protected User mobjUser;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mobjStore = getArguments().getParcelable(STORE_ARG);
        mobjUser = getArguments().getParcelable(USER_ARG);
        return null;
    }
}
