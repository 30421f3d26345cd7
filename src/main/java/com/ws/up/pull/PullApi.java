/*
 * Defines the pull request sent to the push service, in which each name is paired with a since
 * timestamp. The constructor picks the route push/accounts or push/topics. prepare writes the
 * names into a "topics" array, and setLastResult keeps the response's "messages" array when the
 * response code is 0.
 */
package com.ws.up.pull;

import com.ws.up.frame.RequestContext;
import com.dalvetec.utils.HttpApiPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullApi {
    public static String apiPrefix = "b";

    public static class PullRequest extends RequestContext {
        public static String PATH = "PushApi/Pull";

        public String[] topics;
        public boolean isAccount;
        public long since = 0;
        public JSONArray messages;

        public PullRequest(String[] names, long sinceTime, boolean account){
            topics = names;
            isAccount = account;
            since = sinceTime;

            // The route is fixed at construction; for example, account=true routes to
            // "push/accounts".
            TypedParams paramsRoute = new TypedParams(0,  "push/" + (isAccount ? "accounts" : "topics") );

            resetParams(paramsRoute);
        }

        @Override
        public JsonBuilder prepare(JsonBuilder params) {
            JSONArray topicsArray = new JSONArray();

            try {
                // Every name gets the same since value; for example, ["a","b"] with since 1000
                // gives two objects that both carry 1000. A JSONException ends the loop, and the
                // objects built so far are still sent.
                for (String aTopic : topics) {
                    JSONObject obj = new JSONObject();
                    obj.put("topic", aTopic);
                    obj.put("since", since);
                    topicsArray.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("topics", topicsArray);

            return params;
        }

        @Override
        public void setLastResult(HttpApiPool.ApiResponse response){
            super.setLastResult(response);

            // messages stays null for a null or non-zero response, and onPullResponse then
            // delivers nothing.
            if( response!=null && response.rspCode==0 ){
                messages = response.parseJson().optJSONArray("messages");
            }
        }
    }
}
