package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;

import org.it.itian.okani.database.orm.User;

public class UserDAO {
    /**
     * The user saved by the screens is often the one rebuilt from the preferences, which has no
     * password or endpoint ARNs; attributes left null are therefore kept as stored.
     */
    private static final DynamoDBMapperConfig SAVE_CONFIG =
            new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES);

    private DynamoDBMapper mobjMapper;

    public UserDAO(DynamoDBMapper mapper, String userId) {
        mobjMapper = mapper;
    }

    /**
     * @return the stored user with this hash key, or null when there is none.
     */
    public User getExistingUser(String hashKey) {
        return loadUser(mobjMapper, hashKey);
    }

    public void saveUser(User user) {
        // An empty set means every ARN was removed from a loaded user. Null means the ARNs were
        // not loaded and must be kept.
        if (user.getEndpointARN() != null && user.getEndpointARN().isEmpty()) {
            // The last ARN was removed from a loaded user. DynamoDB holds no empty set, so the
            // whole user is written without the attribute, which removes it.
            user.setEndpointARN(null);
            mobjMapper.save(user);
        } else {
            mobjMapper.save(user, SAVE_CONFIG);
        }
    }

    /**
     * Static so callers without a UserDAO can load a user with their own mapper.
     */
    public static User loadUser(DynamoDBMapper mapper, String hashKey) {
        return mapper.load(User.class, hashKey);
    }
}
