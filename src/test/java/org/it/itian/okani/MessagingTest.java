/*
 * Exercises the chat with a store: seeding a thread straight into the mapper, opening
 * MessagingActivity with the store as an intent extra, sending text, and checking both the rows of
 * the message list and the Messages saved for the thread. A thread is keyed by the user's hash key
 * and the store id joined by a colon. saved queries by that key, so each test can see what a send
 * wrote. The tests cover paging of a long thread, empty and offline sends, and a send that
 * finishes while its chat is stopped.
 */
package org.it.itian.okani;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;

import org.it.itian.okani.activity.MessagingActivity;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.service.BaseAWSCallTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with a store. */
public class MessagingTest extends AppTestSupport {

    @Test
    public void theThreadIsPagedNewestAtTheBottom() {
        User objUser = signIn(newCity());
        Store objStore = newStore("Chat Shop");
        List<Messages> lstThread = new ArrayList<>();
        for (int i = 1; i <= 21; i++) {
            // Twenty-one messages one ms apart, Message 21 the newest, all with sender flag 1.
            Messages objMessage = new Messages(thread(objUser, objStore), "Message " + i, 1_600_000_000_000L + i, objStore.getId());
            objMessage.setSenderFlag(1);
            lstThread.add(objMessage);
        }
        // batchSave writes the whole seeded thread before the chat opens.
        mapper().batchSave(lstThread);
        MessagingActivity objChat = open(objStore);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objChat.findViewById(R.id.recy_messages);

        waitFor("first page", () -> texts(objList, R.id.txt_message).contains("Message 21"));
        assertEquals("the newest is the bottom row", "Message 21", bottomText(objList));
        // A first page holds 20 messages, Message 21 down to Message 2, plus one loading row.
        assertEquals("a page of 20 and the loading row", 21, objList.getAdapter().getItemCount());
        // Each step scrolls to the last adapter position to ask for the next page, until the list
        // reports everything loaded.
        stepUntil("end of the thread", () -> {
            objList.scrollToPosition(objList.getAdapter().getItemCount() - 1);
            idle();
            return objList.isHasLoadedAllItems();
        });
        // The second page adds Message 1 and the loading row is gone: 21 rows.
        assertEquals("21 messages, no loading row", 21, objList.getAdapter().getItemCount());
        assertTrue(texts(objList, R.id.txt_message).contains("Message 1"));
    }

    @Test
    public void sendSavesAndShowsTheMessageAndAnEmptyTextIsNotSent() {
        User objUser = signIn(newCity());
        Store objStore = newStore("Chat Shop");
        MessagingActivity objChat = open(objStore);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objChat.findViewById(R.id.recy_messages);
        EditText objText = (EditText) objChat.findViewById(R.id.etxt_message);
        View objSend = objChat.findViewById(R.id.send);

        objText.setText("   ");
        objSend.performClick();
        // Three spaces count as empty: the button is still enabled, so no send began.
        assertTrue("no send started", objSend.isEnabled());
        objText.setText("Is it open?");
        objSend.performClick();
        waitFor("sent message", () -> texts(objList, R.id.txt_message).contains("Is it open?"));

        // A successful send clears the field and enables the button again.
        assertEquals("", objText.getText().toString());
        assertTrue(objSend.isEnabled());
        List<Messages> lstSaved = saved(objUser, objStore);
        assertEquals(1, lstSaved.size());
        assertEquals("Is it open?", lstSaved.get(0).getMessage());
        assertEquals(objUser.getHashKey(), lstSaved.get(0).getSenderId());
        // Exactly one Messages item, from the user, with sender flag 0 where the seeded thread
        // used 1.
        assertEquals(0, lstSaved.get(0).getSenderFlag());
    }

    @Test
    public void aSendWithNoNetworkFailsWithAToastAndKeepsTheText() {
        User objUser = signIn(newCity());
        Store objStore = newStore("Chat Shop");
        MessagingActivity objChat = open(objStore);
        ConnectivityManager objConnectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the send fails with the no-connection toast.
        shadowOf(objConnectivity).setActiveNetworkInfo(null);
        ((EditText) objChat.findViewById(R.id.etxt_message)).setText("Hello");
        objChat.findViewById(R.id.send).performClick();

        waitFor("failure toast", () -> BaseAWSCallTask.NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
        // The failure re-enables send, keeps the typed text and writes nothing.
        assertTrue(objChat.findViewById(R.id.send).isEnabled());
        assertEquals("Hello", ((EditText) objChat.findViewById(R.id.etxt_message)).getText().toString());
        assertTrue(saved(objUser, objStore).isEmpty());
    }

    /**
     * A chat paused while its send runs shows the message when it is back, and a second chat, for
     * another store, opened meanwhile leaves the first one its own thread.
     */
    @Test
    public void aChatBackFromThePauseShowsItsSendAndKeepsItsThread() {
        User objUser = signIn(newCity());
        Store objFirst = newStore("First Shop");
        Store objSecond = newStore("Second Shop");
        // Built through a controller so the chat can be paused, stopped and restarted.
        ActivityController<MessagingActivity> objFirstChat = Robolectric.buildActivity(MessagingActivity.class, intent(objFirst)).setup();
        idle();
        EditText objText = (EditText) objFirstChat.get().findViewById(R.id.etxt_message);
        objText.setText("Sent before the pause");
        objFirstChat.get().findViewById(R.id.send).performClick();
        // Stopped before the send has finished. The wait below lets it save while the chat is in
        // the background.
        objFirstChat.pause().stop();
        waitFor("the message saved", () -> saved(objUser, objFirst).size() == 1);

        // A second chat, for another store, is opened and destroyed in between.
        ActivityController<MessagingActivity> objSecondChat = Robolectric.buildActivity(MessagingActivity.class, intent(objSecond)).setup();
        idle();
        objSecondChat.pause().stop().destroy();
        objFirstChat.restart().resume();
        idle();
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objFirstChat.get().findViewById(R.id.recy_messages);
        // After the restart the first chat shows only its own message, not the second store's
        // empty thread.
        assertEquals(Collections.singletonList("Sent before the pause"), texts(objList, R.id.txt_message));
        assertTrue(objFirstChat.get().findViewById(R.id.send).isEnabled());

        // objText still refers to the first chat's field, since the same activity instance is
        // restarted.
        objText.setText("Back in the first chat");
        objFirstChat.get().findViewById(R.id.send).performClick();
        waitFor("the second message shown", () -> texts(objList, R.id.txt_message).contains("Back in the first chat"));
        // Both sends went to the first thread, and the second store's thread stays empty.
        assertEquals(2, saved(objUser, objFirst).size());
        assertTrue(saved(objUser, objSecond).isEmpty());
    }

    private static String thread(User objUser, Store objStore) {
        // User hash key, a colon, then store id: the key both the seeded messages and the queries
        // use.
        return objUser.getHashKey() + ":" + objStore.getId();
    }

    private static MessagingActivity open(Store objStore) {
        return launch(MessagingActivity.class, intent(objStore));
    }

    private static Intent intent(Store objStore) {
        Intent objIntent = new Intent(app(), MessagingActivity.class);
        // The store is loaded again from the mapper and put under STORE_ARG. The cast selects the
        // Parcelable overload of putExtra.
        objIntent.putExtra(MessagingActivity.STORE_ARG, (Parcelable) mapper().load(Store.class, objStore.getId()));
        return objIntent;
    }

    private static List<Messages> saved(User objUser, Store objStore) {
        Messages objKey = new Messages();
        objKey.setThreadId(thread(objUser, objStore));
        // Queries every message whose hash key is the thread id, and copies the result into an
        // ArrayList so size and isEmpty work on a plain list.
        return new ArrayList<>(mapper().query(Messages.class, new DynamoDBQueryExpression<Messages>().withHashKeyValues(objKey)));
    }

    /** The message of the row drawn lowest. */
    private static String bottomText(PaginatedRecyclerView objList) {
        // Needs at least one row attached, since getChildAt(0) is null on an empty list.
        View objBottom = objList.getChildAt(0);
        for (int i = 0; i < objList.getChildCount(); i++) {
            // Strictly greater, so when two bottoms are equal the earlier child is kept.
            if (objList.getChildAt(i).getBottom() > objBottom.getBottom()) {
                objBottom = objList.getChildAt(i);
            }
        }
        return ((TextView) objBottom.findViewById(R.id.txt_message)).getText().toString();
    }
}
