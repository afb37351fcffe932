package org.it.itian.okani.database.connection;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

/**
 * Holds the one DynamoDB client of the app and the mapper over it; init runs once at application
 * start, before any DAO asks for the mapper.
 */
public class DynamoDBManager {
    private static DynamoDBMapper mobjMapper;

    public static void init(CognitoCachingCredentialsProvider credentialsProvider) {
        // The client signs requests with the Cognito credentials given.
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        // Fixed to US_EAST_1, so every table the DAOs use must be in that region.
        ddbClient.setRegion(Region.getRegion(Regions.US_EAST_1));
        mobjMapper = new DynamoDBMapper(ddbClient);
    }

    public static DynamoDBMapper getMapper() {
        // Null until init has run.
        return mobjMapper;
    }
}
