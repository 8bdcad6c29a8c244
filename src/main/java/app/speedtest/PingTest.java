package app.speedtest;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Measures the intervals between PONG replies over a websocket, collecting six times before
 * closing.
 */
public class PingTest extends SpeedTestStage {

    /** Hands the server's messages to onMessage; a closed or failed socket ends the test. */
    public final WebSocketListener handler = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connection = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            PingTest.onMessage(PingTest.this, webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            setState(3);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            setState(3);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            setState(3);
        }
    };

    public OkHttpClient client;
    public WebSocket connection;
    public final List<Long> pongTimes = new ArrayList<>();

    /**
     * A PONG carries a number that is echoed back in the next PING until six have arrived; after
     * that the session is closed.
     */
    public static void onMessage(PingTest pingTest, WebSocket webSocket, String text) {
        if( pingTest.state != 3 ) {
            if( text.contains("PONG") ) {
                String[] split = text.split(" ");
                long time = Long.parseLong(split[1].trim());

                pingTest.pongTimes.add(time);
                if( pingTest.pongTimes.size() < 6 ) {
                    webSocket.send("PING " + split[1]);
                    pingTest.setState(2);
                    return;
                }
            } else if( text.contains("HELLO") ) {
                // A HELLO containing " 2.4 " resets the times and closes without sending a PING.
                if( text.contains(" 2.4 ") ) {
                    pingTest.pongTimes.clear();
                } else {
                    webSocket.send("PING ");
                    pingTest.setState(2);
                    return;
                }
            }
            pingTest.setState(2);
        }
        webSocket.close(1000, null);
    }

    @Override
    public float getProgress() {
        if( state == 3 ) {
            return 1;
        } else if( state == 1 ) {
            return 0;
        }

        return pongTimes.size() / 6f;
    }

    public PingTest(String host){
        super(host);
        client = new OkHttpClient.Builder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The result is the smallest interval between consecutive pongs; with fewer than two,
     * Double.MAX_VALUE stands for no result.
     */
    @Override
    public double getSpeed() {
        if( pongTimes.size() <= 1 ) {
            return Double.MAX_VALUE;
        }

        // Integer.MAX_VALUE is only a starting bound; any real interval is smaller.
        long min = Integer.MAX_VALUE;
        for (int i = 1, pongTimesSize = pongTimes.size(); i < pongTimesSize; i++) {
            min = Math.min(min, pongTimes.get(i) - pongTimes.get(i - 1));
        }
        return min;
    }

    public double averageInterval() {
        if( pongTimes.size() < 2 ) {
            return Double.MAX_VALUE;
        }

        long sum = 0;
        for (int i = 1; i < pongTimes.size(); i++) {
            sum += pongTimes.get(i) - pongTimes.get(i - 1);
        }
        return sum * 1.0 / (pongTimes.size() - 1);
    }

    public List<Double> getIntervals() {
        ArrayList<Double> intervals = new ArrayList<>();
        // With three or fewer times, six Double.MAX_VALUE placeholders are returned. Otherwise
        // there are size minus 1 intervals, sorted ascending.
        if( pongTimes.size() <= 2 ) {
            for (int i = 0; i < 6; i++) {
                intervals.add(Double.MAX_VALUE);
            }
            return intervals;
        }
        for (int i = 1, pongTimesSize = pongTimes.size(); i < pongTimesSize; i++) {
            // The multiply applies to the earlier time only; the subtraction is then done in
            // double, which gives the same value.
            intervals.add(pongTimes.get(i) - pongTimes.get(i - 1) * 1.0);
        }
        Collections.sort(intervals);
        return intervals;
    }
}
