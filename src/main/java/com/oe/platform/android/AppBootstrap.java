package com.oe.platform.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.TaskScheduler;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.a.message.AccountListener;
import com.ws.api.Account;
import com.ws.datachannel.DataChannel;
import com.ws.datachannel.MessageListener;
import com.ws.datachannel.push.FcmPushRegistry;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.pull.PullScheduler;

import org.json.JSONObject;

import java.util.List;

/**
 * Creates the program's services in order and sets them going: the UI helpers, the saved
 * account, the push channel, and CoreData, which is walked up to its running state (3) so that
 * SplashFragment, waiting for state 2 or higher, can move on.
 */
public class AppBootstrap {

    /** True once init has finished; SplashFragment writes it into its error report. */
    public static volatile boolean initialized = false;

    /** Account text saved by the account layer, read back at start. */
    public static final String PREF_ACCOUNT = "acc";

    private static final int STATE_RUNNING = 3;

    /** Only the first call does the work. */
    public static synchronized void init(Application app) {
        if (initialized) {
            return;
        }
        CoreData.application = app;
        PortableOrm.appContext = app;

        Handler handler = new Handler(Looper.getMainLooper());
        AppHelper.init(handler, app);
        NetworkUiHelper.init(handler, app);
        AppSettings.init(app);

        // the account: restore the last session, if any
        Account.getInstance().restore(AppHelper.getPrefString("acc", PREF_ACCOUNT, ""));
        // the core follows the account: a login gives it the user, a logout takes it back; every login, token refresh
        // and logout of any style is saved for the restore above
        Account.getInstance().getRefresher().listeners.add(new AccountListener() {
            @Override
            public void onLogin() {
                Account acc = Account.getInstance();
                AppSettings.persistAccount();
                CoreData.getInstance().switchAccount(acc.getDisplayName(), acc.getUserId(), acc.getAccessToken(), acc.getUserId());
            }

            @Override
            public void onTokenRefreshed() {
                AppSettings.persistAccount();
                CoreData.getInstance().accountServer.setDeviceId(new UniId(Account.getInstance().getAccessToken()));
            }

            @Override
            public void onLogout() {
                AppSettings.persistAccount();
                CoreData.getInstance().switchAccount(null, null, null, null);
            }
        });

        // the push channel: its messages go to CoreData
        DataChannel channel = DataChannel.getInstance();
        try {
            channel.setPushChannel(app, new FcmPushRegistry.FcmOptions());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        channel.addListener(new MessageListener() {
            @Override
            public void onJsonMessage(JSONObject json) {
                CoreData.getInstance().acceptMessage(json);
            }
        });
        // no push service delivers here: the topics the channel subscribes to are pulled instead (PullScheduler's
        // fallback, whose entries go to CoreData too), their pull window renewed as the share dialog renews its account's
        TaskScheduler.getInstance().schedule(() -> {
            List<String> topics = channel.listSubscribed();
            if (!topics.isEmpty()) PullScheduler.addTopics(topics.toArray(new String[0]), PullScheduler.maxTimeout);
        }, PullScheduler.minInterval, 1000L);

        // CoreData and its network manager: loading storage is slow, so it runs off the UI thread
        TaskScheduler.getInstance().post(AppBootstrap::startCore);
        initialized = true;
    }

    private static void startCore() {
        CoreData core = CoreData.getInstance();
        core.setState(STATE_RUNNING);
    }
}
