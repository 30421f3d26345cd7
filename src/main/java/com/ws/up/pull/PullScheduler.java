/*
 * Polls the push service for topics and accounts that each stay active for a bounded window.
 * addTopics and addAccounts record or renew entries, cap the window at maxTimeout, and restart the
 * periodic refresh task. Each refresh pulls topics and then accounts, drops expired entries, and
 * asks the scheduler to cancel the task once both maps are empty. Pulled messages are handed to
 * CoreData one at a time.
 */
package com.ws.up.pull;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullScheduler {
    /**
     * The since value sent is shifted back from the current time by this amount.
     */
    public static long minInterval = 5000;
    /**
     * Upper bound for any entry's window: five minutes, in milliseconds.
     */
    public static long maxTimeout = 5*60*1000;

    private static String defaultKey = "a";
    /**
     * Keyed by name, so a name added twice keeps one entry whose window is renewed.
     */
    private static Map<String, PullTopicState> pendingTopics = new HashMap<>();
    private static Map<String, PullTopicState> pendingAccounts = new HashMap<>();

    /**
     * The first since value is one interval before class load.
     */
    private static long lastRefreshTime = System.currentTimeMillis() - minInterval;

    static class PullTopicState {
        String topic;
        long startTime;
        long timeout;

        public PullTopicState(String name, long timeMs){
            topic = name;
            startTime = System.currentTimeMillis();
            timeout = timeMs;
        }

        public String toString(){
            StringBuilder sb = new StringBuilder();

            sb.append("{ topic: ").append(topic);
            sb.append(", start: ").append(startTime);
            sb.append(", timeout: ").append(timeout);
            sb.append('}');

            return sb.toString();
        }
    }

    private static void refresh(){
        pull( pendingTopics, false );
        pull( pendingAccounts, true );

        // After a refresh, since is two intervals back; for example, a refresh at 100000 ms with
        // minInterval 5000 gives 90000.
        lastRefreshTime = System.currentTimeMillis() - minInterval*2;

        // Takes the same class lock as pull and updateEntries before checking that both maps are
        // empty.
        synchronized(PullScheduler.class) {
            if( pendingTopics.size()<=0 && pendingAccounts.size()<=0 ){
                TaskScheduler.getInstance().cancel( refreshTask );
            }
        }
    }

    private static Runnable refreshTask = () -> {
        refresh();
    };

    private static void onPullResponse(final PullApi.PullRequest request, int rspCode, final String rspReason, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse rsp){
        // Only a SUCC code with a non-empty messages array delivers anything; each element's
        // "message" value goes to CoreData, and elements without that key are skipped.
        if( rspCode==ProcCodes.SUCC ){
            if(request.messages!=null && request.messages.length()>0){
                final JSONArray msgArray = request.messages;

                for( int i=0; i<msgArray.length(); i++ ){
                    JSONObject pulledObject = msgArray.optJSONObject(i);

                    if( pulledObject!=null && pulledObject.has("message") ){
                        JSONObject msgObj = pulledObject.optJSONObject("message");
                        CoreData.getInstance().acceptMessage(msgObj);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, like updateEntries, so the maps do not change while they are
     * being scanned.
     */
    public static synchronized void pull(Map<String, PullTopicState> topics, boolean isAccount){
        if( topics.size()<=0 ){
            return;
        }

        // Keys are copied first, so entries can be removed while iterating.
        List<String> keys = new ArrayList<>( topics.keySet() );

        // drop entries that are missing or whose pull window has expired
        for(String key: keys){
            PullTopicState state = topics.get(key);
            // An entry expires once startTime + timeout is earlier than now; for example, an entry
            // started at 10000 with timeout 60000 is dropped after 70000.
            if( state==null || state.startTime+state.timeout<System.currentTimeMillis() ){
                topics.remove(key);
            }
        }

        // The request carries the remaining names and the current since value.
        final PullApi.PullRequest request = new PullApi.PullRequest(topics.keySet().toArray(new String[topics.size()]), lastRefreshTime, isAccount );
        request.send( (rspCode, rspReason, req, rsp) -> onPullResponse(request, rspCode, rspReason, req, rsp) );
    }

    private static synchronized void updateEntries(Map<String, PullTopicState> entries, String[] topics, long timeout){
        // For example, a requested timeout of 600000 ms is cut to 300000.
        if( timeout>maxTimeout ){
            timeout = maxTimeout;
        }

        for( String topic : topics ){
            // An existing name gets a fresh start time and the new timeout rather than a second
            // entry.
            if( entries.containsKey(topic) ){
                PullTopicState state = entries.get(topic);
                state.startTime = System.currentTimeMillis();
                state.timeout = timeout;
            }else{
                entries.put( topic, new PullTopicState(topic, timeout) );
            }
        }

        // Sets since to one interval before now for the next pull.
        lastRefreshTime = System.currentTimeMillis() - minInterval;

        TaskScheduler.getInstance().cancel( refreshTask );
        TaskScheduler.getInstance().schedule( refreshTask, 3000, 1000 );
    }

    public static void addAccounts(String[] names, long timeout){
        updateEntries(pendingAccounts, names, timeout);
    }

    public static void addTopics(String[] names, long timeout){
        updateEntries(pendingTopics, names, timeout);
    }
}
