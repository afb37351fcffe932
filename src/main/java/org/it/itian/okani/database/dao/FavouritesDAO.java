package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;

import org.it.itian.okani.database.orm.Favourites;

/**
 * The offers a user likes: one Favourites item per user id and "offerId:timestamp".
 */
public class FavouritesDAO {

    public static void likeOffer(DynamoDBMapper mapper, String userId, String offerId) {
        // Saving the same pair again overwrites the one item, so liking twice leaves one like.
        mapper.save(new Favourites(userId, offerId));
    }

    public static void unLikeOffer(DynamoDBMapper mapper, String userId, String offerId) {
        // Deletes by the pair's keys.
        mapper.delete(new Favourites(userId, offerId));
    }
}
