/*
 * Checks whether the device can really reach the internet, in two steps: an active network must
 * exist, and then an HTTP request to a known endpoint must return an empty 204 reply.
 * hasActiveInternetConnection runs the request on an AsyncTask and reports through the listener,
 * while the synchronous variant blocks its caller. getCurrentDateTime fetches a time string over
 * HTTP, and readStream joins the reply body into a single string.
 */
package org.it.itian.okani.utl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.it.itian.okani.OkaniApplication;

public class NetworkConnectionUtil
{
    public interface OnResultListener
    {
        void onConnectionCheckResult(boolean hasInternet);
    }

    /**
     * Without a network the listener is called at once on the caller's thread; otherwise the
     * answer arrives later on the main thread from onPostExecute. A null listener is allowed on
     * both paths.
     */
    public static void hasActiveInternetConnection(Context context, OnResultListener listener)
    {
        if (isNetworkAvailable(context))
        {
            CheckConnectivityTask task = new CheckConnectivityTask(listener);
            task.execute();
        }
        else
        {
            if(listener != null)
                listener.onConnectionCheckResult(false);
            Log.d(OkaniApplication.LOG_TAG , "No network available!");
        }
    }



    /**
     * This method does network I/O on the calling thread, so it must not run on Android's main
     * thread. It returns false at once when no network exists.
     */
    public static boolean hasActiveInternetConnectionSyc(Context context)
    {
        return isNetworkAvailable(context) ? checkConnectivityByTestSerice() : false;
    }

    private static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a non-null active network is required here; whether it actually works is left to
        // the HTTP check.
        return activeNetworkInfo != null;
    }

    private static boolean checkConnectivityByTestSerice()
    {
        try
        {
            HttpURLConnection urlc = (HttpURLConnection) new URL("http://clients3.google.com/generate_204").openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // A slow connect or a slow answer both end the check.
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);
            urlc.connect();
            // The reply needs both a 204 code and a zero length. A network that answers with a
            // login page or any other content counts as offline, and an unknown length of -1 also
            // gives false.
            return (urlc.getResponseCode() == 204 &&
                    urlc.getContentLength() == 0);
        }
        catch (IOException e)
        {

        }
        // Any IOException, including a timeout, is treated as no connection.
        return false;
    }

    public static String getCurrentDateTime()
    {
        String strCurrentDateTime = "";
        try
        {
            HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.timeapi.org/utc/now").openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();

            // Any code other than 200, or an I/O error, leaves the empty string as the result.
            if(urlc.getResponseCode() == 200)
            {
                InputStream in = urlc.getInputStream();
                strCurrentDateTime = readStream(in);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return strCurrentDateTime;
    }


    private static String readStream(InputStream in)
    {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try
        {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // readLine drops line breaks, so a two-line body "a" and "b" comes back as "ab".
            while ((line = reader.readLine()) != null)
            {
                response.append(line);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    private static class CheckConnectivityTask extends AsyncTask<String, Void, Boolean>
    {
        OnResultListener mListener;

        public CheckConnectivityTask(OnResultListener listener)
        {
            mListener = listener;
        }
        @Override
        protected Boolean doInBackground(String... urls)
        {
            return checkConnectivityByTestSerice();
        }

        @Override
        protected void onPostExecute(Boolean hasConnection)
        {
            if(mListener != null)
                mListener.onConnectionCheckResult(hasConnection);
        }
    }
}
