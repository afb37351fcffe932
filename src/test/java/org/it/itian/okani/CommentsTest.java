package org.it.itian.okani;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;

import org.it.itian.okani.activity.CommentsActivity;
import org.it.itian.okani.adapter.CommentsRecyclerAdapter;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.User;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An offer's comments, paged; posting one; deleting your own.
 */
public class CommentsTest extends AppTestSupport {

    @Test
    public void postAndDeleteYourOwn() {
        City objCity = newCity();
        Offer objOffer = newOffers(newStore("Comments Store"), objCity, 1).get(0);
        User objOther = signIn(objCity);
        saveComment(objOffer, objOther, 1_600_000_000_000L, "First!");
        User objUser = signIn(objCity);
        objUser.setName("Commenter");
        OkaniApplication.saveUserInPreferences(app(), objUser);

        CommentsActivity objActivity = open(objOffer);
        RecyclerView objList = (RecyclerView) objActivity.findViewById(R.id.recyc_comments);
        waitFor("the comment", () -> commentsShown(objActivity) == 1);
        assertEquals("Test User", rowText(objList, 0, R.id.txt_user_name));
        assertEquals("First!", rowText(objList, 0, R.id.txt_comment));
        objList.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNull("no delete on another's comment", shadowOf(app()).getLatestPopupWindow());

        ((TextView) objActivity.findViewById(R.id.etxt_comment)).setText("Nice offer");
        objActivity.findViewById(R.id.send).performClick();
        waitFor("the comment saved", () -> stored(objOffer).size() == 2);
        assertEquals("Nice offer", stored(objOffer).get(1).getComment());
        // Dated by the time server (the stand-in's /utc/now), which gives whole seconds.
        assertEquals(stored(objOffer).get(1).getCommentDate().getTime() / 1000 * 1000 + ":" + objUser.getHashKey(),
                stored(objOffer).get(1).getUserId());
        waitFor("the comment shown", () -> commentsShown(objActivity) == 2);
        assertEquals("Commenter", rowText(objList, 1, R.id.txt_user_name));
        assertEquals("", ((TextView) objActivity.findViewById(R.id.etxt_comment)).getText().toString());

        objList.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_action_delete).performClick();
        waitFor("the comment deleted", () -> stored(objOffer).size() == 1 && commentsShown(objActivity) == 1);
        assertEquals("First!", stored(objOffer).get(0).getComment());
    }

    @Test
    public void pagesOfTenUntilTheEnd() {
        City objCity = newCity();
        Offer objOffer = newOffers(newStore("Busy Store"), objCity, 1).get(0);
        User objUser = signIn(objCity);
        // The last two by a user who is gone: their rows, made from rows scrolled away, show no name.
        User objGone = new User();
        objGone.setHashKey(unique("gone"));
        for (int i = 0; i < 12; i++) {
            saveComment(objOffer, i < 10 ? objUser : objGone, 1_600_000_000_000L + i, "Comment " + i);
        }

        CommentsActivity objActivity = open(objOffer);
        RecyclerView objList = (RecyclerView) objActivity.findViewById(R.id.recyc_comments);
        waitFor("the first page", () -> commentsShown(objActivity) >= 10);
        objList.scrollToPosition(9);
        waitFor("the second page", () -> commentsShown(objActivity) == 12);
        assertEquals("Comment 11", rowText(objList, 11, R.id.txt_comment));
        assertEquals("", rowText(objList, 11, R.id.txt_user_name));
    }

    private static CommentsActivity open(Offer objOffer) {
        return launch(CommentsActivity.class, new Intent(app(), CommentsActivity.class)
                .putExtra(CommentsActivity.OFFER_ARG, (Parcelable) objOffer));
    }

    private static void saveComment(Offer objOffer, User objUser, long lTime, String strText) {
        Comments objComment = new Comments(objOffer.getId() + ":" + objOffer.getTimeStamp());
        objComment.setUserId(lTime + ":" + objUser.getHashKey());
        objComment.setComment(strText);
        objComment.setCommentDate(new Date(lTime));
        mapper().save(objComment);
    }

    private static List<Comments> stored(Offer objOffer) {
        return mapper().query(Comments.class, new DynamoDBQueryExpression<Comments>()
                .withHashKeyValues(new Comments(objOffer.getId() + ":" + objOffer.getTimeStamp())));
    }

    /** The comments in the screen's list. */
    private static int commentsShown(CommentsActivity objActivity) throws Exception {
        Field objField = CommentsActivity.class.getDeclaredField("mAdapter");
        objField.setAccessible(true);
        return ((CommentsRecyclerAdapter) objField.get(objActivity)).getDataList().size();
    }

    private static String rowText(RecyclerView objList, int nPosition, int nId) {
        objList.scrollToPosition(nPosition);
        idle();
        View objRow = objList.findViewHolderForAdapterPosition(nPosition).itemView;
        return ((TextView) objRow.findViewById(nId)).getText().toString();
    }
}
