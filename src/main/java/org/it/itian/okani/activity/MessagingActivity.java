package org.it.itian.okani.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.MessagesRecyclerAdapter;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.MessagesDAO;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnMessageSentEvent;
import org.it.itian.okani.events.OnMessagesLoadedEvent;
import org.it.itian.okani.service.LoadMessagesTask;
import org.it.itian.okani.service.SendMessageTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class MessagingActivity extends BaseActivity
{
    public static String STORE_ARG = "STORE_ARG";
    /**
     * Each instance of this screen keeps its own thread; they are set in onCreate before any
     * listener can read them.
     */
    private String THREAD_ID;
    private String USER_ID;

    private Store mobjStore;

    private PaginatedRecyclerView mRecyclerView;
    private ImageView imvSend;
    private TextView mtxtTitle;
    private EditText metxtMessage;

    private MessagesRecyclerAdapter adapter;
    private MessagesDAO messagesDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);

        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Receieve Arguments
        mobjStore = getIntent().getParcelableExtra(STORE_ARG);

        //Initialize Static Constants
        USER_ID = OkaniApplication.getLogginedUser(getApplicationContext()).getHashKey();
        // The thread id joins the logged-in user's hash key and the store id with a colon, for
        // example "u42:7" for user "u42" and store 7.
        THREAD_ID = USER_ID + ":" + mobjStore.getId();

        //Assign Views
        mtxtTitle = (TextView) findViewById(R.id.txt_toolbar_title);
        metxtMessage = (EditText) findViewById(R.id.etxt_message);
        imvSend = (ImageView) findViewById(R.id.send);
        mtxtTitle.setText(mobjStore.getName());

        //Recycler View
        mRecyclerView = (PaginatedRecyclerView) findViewById(R.id.recy_messages);
        messagesDAO = new MessagesDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
        adapter = new MessagesRecyclerAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // A reversed layout keeps item 0, the newest message, at the bottom next to the input box.
        layoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener()
        {
            @Override
            public void loadMoreData(int page)
            {
                // Page 1 starts the thread query with the thread id. Later pages run with no
                // argument and rely on the task's own state to continue.
                if(page == 1)
                {
                    new LoadMessagesTask(getApplicationContext(), messagesDAO, LoadMessagesTask.LOAD_MESSAGES)
                            .execute(THREAD_ID);
                }
                else
                {
                    new LoadMessagesTask(getApplicationContext(),
                            messagesDAO, LoadMessagesTask.LOAD_MORE_MESSAGES).execute();
                }
            }
        });

        //OnClick Listener for Send Button
        imvSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String strMessage = metxtMessage.getText().toString();

                if(!strMessage.trim().isEmpty())
                {
                    // Send stays disabled until a sent or failure event re-enables it, which
                    // blocks a double submit of the same text.
                    imvSend.setEnabled(false);
                    Messages message= new Messages(THREAD_ID,
                            strMessage, new Date().getTime(), USER_ID);
                    // Messages created on this screen are marked with sender flag 0.
                    message.setSenderFlag(0);
                    new SendMessageTask(getApplicationContext(), messagesDAO, message).execute();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Subscribed only while resumed, so events posted while paused are not delivered to this
        // screen, but for the result of a send, which is kept until this screen takes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnMessagesLoadedEvent messagesLoadedEvent)
    {
        List<Messages> messagesList = messagesLoadedEvent.getMessagesList();

        if(messagesList!= null &&  messagesList.size()>0)
        {
            // The first load replaces the whole list, while any other mode appends the loaded page
            // to what is already shown.
            if(messagesLoadedEvent.getLoadingMode() == LoadMessagesTask.LOAD_MESSAGES)
            {
                adapter.setDataList(messagesList);
            }
            else
            {
                adapter.add(messagesList);
            }

            mRecyclerView.setLoadingInProgress(false);
        }
        else
        {
            // An empty or null result ends pagination. The 300 ms delay lets the loading state
            // clear after the current callback returns instead of inside it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mRecyclerView.setLoadingInProgress(false);
                    mRecyclerView.setHasLoadedAllItems(true);
                }

            }, 300);
        }
    }

    @Subscribe(sticky = true)
    public void OnEvent(OnMessageSentEvent onMessageSentEvent)
    {
        Messages message = onMessageSentEvent.getSentMessage();
        // A message of another store's thread waits for that thread's screen.
        if(!THREAD_ID.equals(message.getThreadId()))
        {
            return;
        }
        EventBus.getDefault().removeStickyEvent(onMessageSentEvent);
        // The sent message goes to position 0, which the reversed layout draws at the bottom.
        adapter.addToTop(message);
        metxtMessage.setText("");

        if(imvSend != null)
        {
            imvSend.setEnabled(true);
        }
    }
    @Subscribe(sticky = true)
    public void onEvent(FailureEvent failureEvent)
    {
        EventBus.getDefault().removeStickyEvent(failureEvent);
        if(imvSend != null)
        {
            imvSend.setEnabled(true);
        }

        if(mRecyclerView != null)
        {
            mRecyclerView.setLoadingInProgress(false);
            // Any failure, including a failed send, also stops further page loading.
            mRecyclerView.setHasLoadedAllItems(true);
        }

        Toast.makeText(this, failureEvent.getMessage(), Toast.LENGTH_LONG).show();
    }
}
