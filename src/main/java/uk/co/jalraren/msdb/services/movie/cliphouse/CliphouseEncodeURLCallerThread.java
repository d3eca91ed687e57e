/*
 * Builds the encode address from the cliphouse.encodeUrl property plus a vid_id parameter and
 * requests it with HttpURLConnection when the thread runs. A non-200 answer is logged as a warning
 * and any exception as an error; nothing is reported back to whoever started the thread.
 */
package uk.co.jalraren.msdb.services.movie.cliphouse;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Asks Cliphouse, in the background, to encode a newly inserted video.
 */
public class CliphouseEncodeURLCallerThread extends Thread {

    private final Logger LOGGER = Logger.getLogger(CliphouseEncodeURLCallerThread.class.getName());

    /**
     * Used for both the connect and the read timeout, so each wait is bounded at five seconds.
     */
    private static final int TIMEOUT = 5000; // milliseconds

    private int videoId;

    public CliphouseEncodeURLCallerThread(int videoId) {
        this.videoId = videoId;
    }

    public void run() {
        // A base value X and a videoId of 42 give X?vid_id=42; if the property is null, string
        // concatenation puts the text null in its place.
        String urlString = ApplicationProperties.getProperty("cliphouse.encodeUrl") + "?vid_id=" + videoId;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and waits for the status line, so this is where
            // the timeouts apply.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LOGGER.warn("Cliphouse encode URL " + urlString + " answered " + responseCode);
            }
            connection.disconnect();
        } catch (Exception e) {
            LOGGER.error("Unable to call Cliphouse encode URL " + urlString, e);
        }
    }
}
