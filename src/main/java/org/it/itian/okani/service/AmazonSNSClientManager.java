/*
 * Registers this device's push token with Amazon SNS and manages the resulting platform endpoint.
 * init sets the static client, and every other method uses it. createPlatformEndpoint returns an
 * endpoint ARN and subscribes it to the app topic. isEndporintNeedUpdate and updateEndpoint let a
 * caller compare the stored token and Enabled flag with the current token, then rewrite both.
 * publishMessageToUser sends a JSON-structured push to one target ARN.
 */
package org.it.itian.okani.service;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.it.itian.okani.service.fcm.NotificationMessageGenerator;

public class AmazonSNSClientManager {
    // Name of your SNS platform application
    private static final String PLATFORM_APPLICATION_ARN = "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:app/GCM/YOUR_PLATFORM_APPLICATION";
    private static final String OKANI_TOPIC_ARN = "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:YOUR_TOPIC";
    public static final String TARGET_DEVICE_ARN = "arn:aws:sns:us-east-1:YOUR_ACCOUNT_ID:endpoint/GCM/YOUR_PLATFORM_APPLICATION/YOUR_ENDPOINT_ID";

    /**
     * Null until init runs. getAmazonSNSInstance checks this, but the other methods use it
     * directly.
     */
    private static AmazonSNSClient snsClient = null;


    public static void init(Regions REGION, CognitoCachingCredentialsProvider credentialsProvider) {
        snsClient = new AmazonSNSClient(credentialsProvider);
        snsClient.setRegion(Region.getRegion(REGION));
    }

    public static AmazonSNSClient getAmazonSNSInstance() {

        if (snsClient == null) {
            throw new IllegalStateException("AmazonSNSClient not initialized yet");
        }
        return snsClient;
    }

    /**
     * SNS rejects a duplicate token whose endpoint has different attributes with
     * InvalidParameterException. The existing ARN is then taken from the error text. Other client
     * errors cause one more attempt with the same request, and a failure of that attempt is
     * ignored. The topic subscription at the end runs on each path that does not throw.
     */
    public static String createPlatformEndpoint(String token) {
        String endpointArn = "";
        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setToken(token);
        platformEndpointRequest.setPlatformApplicationArn(PLATFORM_APPLICATION_ARN);
        try {
            CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(platformEndpointRequest);
            endpointArn = result.getEndpointArn();
        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            System.out.println("Exception message: " + message);
            // Captures the ARN between "Endpoint " and the next space. For example, "Endpoint
            // arn:aws:sns:x:endpoint/GCM/app/42 already exists with the same token" yields
            // "arn:aws:sns:x:endpoint/GCM/app/42".
            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same token.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                // The platform endpoint already exists for this token, but with
                // additional custom data that
                // createEndpoint doesn't want to overwrite. Just use the
                // existing platform endpoint.
                endpointArn = m.group(1);
            } else {
                // Rethrow the exception, the input is actually bad.
                throw ipe;
            }
        } catch (AmazonClientException e) {
            try {
                CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(platformEndpointRequest);
                endpointArn = result.getEndpointArn();
            } catch (Exception ex) {
            }
        }
        subscripeToTopic(endpointArn, OKANI_TOPIC_ARN);
        return endpointArn;
    }

    /**
     * Uses the "application" protocol, which SNS requires for mobile platform endpoints. Failures
     * are only printed, so the caller never learns whether the subscription succeeded.
     */
    public static void subscripeToTopic(String endpointArn, String topicArr) {
        try {
            SubscribeRequest subscribeRequest = new SubscribeRequest();
            subscribeRequest.setEndpoint(endpointArn);
            subscribeRequest.setTopicArn(topicArr);
            subscribeRequest.setProtocol("application");
            snsClient.subscribe(subscribeRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isEndporintNeedUpdate(String endpointArn, String token) {
        System.out.println("Retrieving platform endpoint data...");
        // Look up the platform endpoint and make sure the data in it is current, even if it was just created.
        GetEndpointAttributesRequest geaReq =
                new GetEndpointAttributesRequest()
                        .withEndpointArn(endpointArn);

        GetEndpointAttributesResult geaRes =
                snsClient.getEndpointAttributes(geaReq);

        boolean updateNeeded = false;
        // An update is needed when the stored token differs from the current one or Enabled is
        // anything other than "true", case-insensitive. SNS can set Enabled to false after a
        // delivery failure.
        if (!geaRes.getAttributes().get("Token").equals(token)
                || !geaRes.getAttributes().get("Enabled").equalsIgnoreCase("true")) {
            updateNeeded = true;
        }

        return updateNeeded;
    }

    /**
     * Writes the current token and sets Enabled to "true" in one request, which covers both cases
     * checked by isEndporintNeedUpdate.
     */
    public static void updateEndpoint(String endpointArn, String token) {
        System.out.println("Updating platform endpoint " + endpointArn);
        // Create a map with the attributes you want to change. Note that you can set the custom user data attribute from here as well.
        Map<String, String> attribs = new HashMap<>();
        attribs.put("Token", token);
        attribs.put("Enabled", "true");
        SetEndpointAttributesRequest saeReq =
                new SetEndpointAttributesRequest()
                        .withEndpointArn(endpointArn)
                        .withAttributes(attribs);
        snsClient.setEndpointAttributes(saeReq);

    }

    public static PublishResult publishMessageToUser(String token, String message) {
        PublishRequest publishRequest = new PublishRequest();

        // The JSON message structure tells SNS that the body is a JSON object holding per-protocol
        // payloads, not plain text.
        publishRequest.setMessageStructure("json");
        String messageJson = NotificationMessageGenerator.generateGCMJSON(message, "Okani Custom Title");
        // The first parameter is used as the target ARN, so callers must pass an endpoint ARN
        // here.
        publishRequest.setTargetArn(token);
        System.out.println("{Message Body: " + messageJson + "}");
        publishRequest.setMessage(messageJson);
        return snsClient.publish(publishRequest);
    }
}
