/*
 * Shows the comments of one offer passed in the intent, lets the user post and delete comments,
 * and loads more as the list scrolls. Each network call runs in a background task, and its result
 * comes back as an EventBus event. The onEvent methods then update the adapter, the send button
 * and the paging state. The activity is registered only between onResume and onPause, so results
 * posted while it is paused do not reach it. Comments belong to an offer through the key "offer
 * id:time stamp".
 */
package org.it.itian.okani.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.CommentsRecyclerAdapter;
import org.it.itian.okani.customViews.CustomFontEditText;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.CommentsDAO;
import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCommentRemovedEvent;
import org.it.itian.okani.events.OnCommentSavedEvent;
import org.it.itian.okani.events.OnCommentsLoadedEvent;
import org.it.itian.okani.service.CommentsTask;
import org.it.itian.okani.service.SaveCommentTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class CommentsActivity extends BaseActivity {

    /**
     * Holds the same value as BaseActivity.OFFER_ARG; the caller must put a Parcelable Offer under
     * it.
     */
    public static String OFFER_ARG = "Offer_Obj";
    private PaginatedRecyclerView mRecycler;
    private CommentsRecyclerAdapter mAdapter;
    private Offer mobjOffer;
    private ImageView btnSendComment;
    private CustomFontEditText etxtComment;
    private CommentsDAO mobjCommentsDAO;
    /**
     * A separate field from BaseActivity's mobjUser; onCreate assigns this one.
     */
    private User mobjUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mobjOffer = getIntent().getParcelableExtra(OFFER_ARG);
        mobjUser = OkaniApplication.getLogginedUser(getApplicationContext());
        // The DAO is bound to the user's hash key, which is an empty string when nobody is logged
        // in.
        mobjCommentsDAO = new CommentsDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        mRecycler = (PaginatedRecyclerView) findViewById(R.id.recyc_comments);
        etxtComment = (CustomFontEditText) findViewById(R.id.etxt_comment);
        btnSendComment = (ImageView) findViewById(R.id.send);
        mAdapter = new CommentsRecyclerAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String strComment = etxtComment.getText().toString();

                // Text made only of whitespace is ignored; otherwise the untrimmed text is sent.
                // The button stays disabled until OnCommentSavedEvent or FailureEvent enables it
                // again, so repeated taps do not start more saves.
                if (!strComment.trim().isEmpty()) {
                    btnSendComment.setEnabled(false);
                    // For offer id 42 and time stamp 1500, the key is "42:1500". It must match the
                    // key used when loading page 1.
                    Comments mobjComment = new Comments(mobjOffer.getId() + ":" + mobjOffer.getTimeStamp());
                    mobjComment.setComment(strComment);
                    SaveCommentTask saveCommentTask = new SaveCommentTask(getApplicationContext(), mobjCommentsDAO, mobjComment, mobjUser.getHashKey());
                    saveCommentTask.execute();
                }
            }
        });

        mRecycler.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                // First page loads all comments of the offer, later pages load more
                if (page == 1) {
                    CommentsTask commentsTask = new CommentsTask(getApplicationContext(), mobjCommentsDAO, CommentsTask.LOAD_OFFER_COMMENTS);
                    commentsTask.execute(mobjOffer.getId() + ":" + mobjOffer.getTimeStamp());
                } else {
                    CommentsTask commentsTask = new CommentsTask(getApplicationContext(), mobjCommentsDAO, CommentsTask.LOAD_MORE_OFFER_COMMENTS);
                    // No key is passed for later pages; the task goes on from the DAO's earlier
                    // query.
                    commentsTask.execute();
                }
            }
        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnCommentsLoadedEvent objEvent) {

        List<Comments> commentsList = objEvent.getComments();

        if (commentsList.size() > 0) {
            // LOAD_OFFER_COMMENTS replaces the list with the first page; any other mode appends to
            // it.
            if (objEvent.getLoadingMode() == CommentsTask.LOAD_OFFER_COMMENTS) {
                mAdapter.setDataList(commentsList);
            } else {
                mAdapter.add(commentsList);
            }

            mRecycler.setLoadingInProgress(false);
        } else {
            // An empty page ends paging: after 500 ms the loading flag is cleared and the list is
            // marked as fully loaded.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecycler.setLoadingInProgress(false);
                    mRecycler.setHasLoadedAllItems(true);
                }
            }, 500);
        }
    }

    @Subscribe
    public void onEvent(final OnCommentRemovedEvent objEvent) {
        showBlockingProgressDialog();
        // Deletes off the main thread. The blocking dialog stays up until onPostExecute hides it,
        // whether the delete succeeded or not.
        AsyncTask objRemoveCommentTask = new AsyncTask() {
            private Comments mobjComment;

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    mobjComment = objEvent.getComment();
                    mobjCommentsDAO.deleteComment(mobjComment);
                } catch (Exception ex) {
                    // The failure is reported to Firebase Crash, and the shown list is left
                    // unchanged.
                    FirebaseCrash.report(ex);
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if ((Boolean) o == Boolean.TRUE) {
                    // Removes the entry by equality with the event's comment, so the adapter must
                    // hold that object or one equal to it.
                    mAdapter.getDataList().remove(mobjComment);
                    mAdapter.notifyDataSetChanged();
                }

                hideProgrssDialog();
            }
        };

        objRemoveCommentTask.execute();
    }

    @Subscribe
    public void onEvent(OnCommentSavedEvent objEvent) {

        Comments mobjComment = objEvent.getSavedComment();

        List<Comments> dummyList = new ArrayList<>();

        // Attaches the current user so the adapter has the author for the new row.
        mobjComment.setMobjUser(mobjUser);
        dummyList.add(mobjComment);

        // Appends at the end of the list; the one-item list is needed because add takes a list.
        mAdapter.add(dummyList);
        etxtComment.setText("");

        if (btnSendComment != null) {
            btnSendComment.setEnabled(true);
        }
    }

    @Subscribe
    public void onEvent(FailureEvent objEvent) {
        if (btnSendComment != null) {
            btnSendComment.setEnabled(true);
        }

        if (mRecycler != null) {
            mRecycler.setLoadingInProgress(false);
            mRecycler.setHasLoadedAllItems(true);
        }

        Toast.makeText(CommentsActivity.this, objEvent.getMessage(), Toast.LENGTH_LONG).show();
    }
}
