package com.oe.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.ResetNetworkFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkShare;
import com.ws.api.Account;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sim network pages: sharing a network as a QR code, joining one by scanning it (also when the list is left first), and resetting a network. */
public class NetworkSharePagesTest extends AppTestBase {

    private View row(String name) {
        RecyclerView list = networkList(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (((TextView) r.findViewById(R.id.tvName)).getText().toString().startsWith(name + " ")) return r;
        }
        return null;
    }

    /** Shares the network from its row on the network list and reads the QR code the share dialog shows. */
    private String shareCodeShownFor(GlobalNetwork net) throws Exception {
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> row(net.getNetworkName()) != null));
        tap(row(net.getNetworkName()));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llShare));
        idle(100);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), ShadowDialog.getLatestDialog().findViewById(R.id.tv_soft) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_soft));   // shared with an account, not a local device
        idle(100);
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.iv_code);
        assertTrue(waitFor(() -> code.getDrawable() instanceof BitmapDrawable));
        return qrText(((BitmapDrawable) code.getDrawable()).getBitmap());
    }

    @After
    public void signOut() {
        Account.getInstance().clear();
    }

    private String ownerToken;
    private CoreData joiner;

    /** Another user, signed in as the login page does, scans the code on the network list. */
    private void scannedByAnotherUser(String code) throws Exception {
        String login = "joiner" + System.nanoTime() + "@example.com";
        signInThroughTheAccountApi(login);
        joiner = CoreData.getInstance();
        joiner.switchAccount(login, Account.getInstance().getUserId(), Account.getInstance().getAccessToken(), Account.getInstance().getUserId());
        open(SimNetlistFragment.class, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(page().getView().findViewById(R.id.ivScan));
        idle(200);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", code));
        idle(200);
    }

    /** The owner shares the network, another user scans its code on the network list; answers the join request's uri that the network's topic carries to the owner. */
    private String joinRequestFromAScan(GlobalNetwork home) throws Exception {
        CoreData.getInstance().networkManager.switchNetwork(home, true);
        ownerToken = CoreData.getInstance().accountServer.getAccessToken().toString();
        String shared = shareCodeShownFor(home);
        assertTrue(shared, NetworkUiHelper.isShareUrl(shared) && URLDecoder.decode(shared, "UTF-8").contains(home.getNetworkId().toString()));
        ShadowDialog.getLatestDialog().dismiss();

        scannedByAnotherUser(shared);
        String topics = URLEncoder.encode("{\"accessToken\":\"" + ownerToken + "\",\"topics\":[{\"topic\":\"networks:" + home.getNetworkId() + "\"}]}", "UTF-8");
        String[] request = new String[1];
        assertTrue(waitFor(() -> {
            try {
                for (JsonElement m : JsonParser.parseString(cloudText("/push/topics?body=" + topics)).getAsJsonObject().getAsJsonArray("messages")) {
                    JsonObject message = m.getAsJsonObject().getAsJsonObject("message");
                    if (message.toString().contains(joiner.accountServer.getAccountName())) request[0] = message.get("uri").getAsString();
                }
            } catch (Exception e) {
                return false;
            }
            return request[0] != null;
        }));
        return request[0];
    }

    /** The owner answers the join request, as the join dialog of the owner's phone does. */
    private void answer(String request, String answer) throws Exception {
        assertTrue(call("DELETE", request + "?body=" + URLEncoder.encode("{\"accessToken\":\"" + ownerToken + "\"," + answer + "}", "UTF-8"), null)
                .toString().contains("\"rspCode\":0"));
    }

    @Test
    public void aSharedNetworkIsJoinedByScanningItsCode() throws Exception {
        GlobalNetwork home = signInToANewNetwork();
        answer(joinRequestFromAScan(home), "\"applied\":true,\"permit\":{\"role\":\"network.user.role.user\"}");
        // the joiner's account topic tells the joiner's phone, whose scan dialog ends with the network loaded
        assertTrue(waitFor(() -> main.getString(R.string.get_share_net_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(joiner.networkManager.getNetwork(home.getNetworkId()) != null);
    }

    @Test
    public void aRefusedJoinRequestEndsTheJoinersWaitAtOnce() throws Exception {
        GlobalNetwork home = signInToANewNetwork();
        answer(joinRequestFromAScan(home), "\"applied\":false");
        // the join poll gives up after 30 s with a timeout, which the dialog words otherwise; the refusal on the joiner's account ends it
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> main.getString(R.string.request_rejected).equals(((TextView) wait.findViewById(R.id.tv_des)).getText().toString())));
    }

    /** The owner makes the share that the green and blue share pages make (a token the cloud keeps, taken up by the first to scan it), another user scans it. */
    private GlobalNetwork joinedByAToken() throws Exception {
        GlobalNetwork home = signInToANewNetwork();
        CompletableFuture<String> code = new CompletableFuture<>();
        CoreData.getInstance().accountServer.share.shareNetwork(new NetworkShare.SharedNetwork(home.getNetworkId(), "network.user.role.user"),
                NetworkUiHelper.getMainPackage(), (c, m, link) -> code.complete(link));
        scannedByAnotherUser(code.get(10, TimeUnit.SECONDS));
        return home;
    }

    @Test
    public void aTokenShareIsJoinedByScanningItsCode() throws Exception {
        GlobalNetwork home = joinedByAToken();
        assertTrue(waitFor(() -> main.getString(R.string.get_share_net_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(joiner.networkManager.getNetwork(home.getNetworkId()) != null);
    }

    @Test
    public void aMemberLeavesASharedNetworkFromTheList() throws Exception {
        GlobalNetwork home = joinedByAToken();
        CompletableFuture<GlobalNetwork> own = new CompletableFuture<>();     // the list keeps a user's last network
        joiner.networkManager.createNetwork("Own", (c, m, n) -> own.complete(n));
        own.get(60, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> joiner.networkManager.getLocalUserNetworks().size() == 2));
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> row("Home") != null && row("Own") != null));
        tap(row("Home"));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llDelete));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> joiner.networkManager.getNetwork(home.getNetworkId()) == null));
        assertTrue(!cloudText("/network/networks/" + home.getNetworkId() + "/users?body=" + URLEncoder.encode("{\"accessToken\":\""
                + joiner.accountServer.getAccessToken() + "\"}", "UTF-8")).contains(joiner.accountServer.getUserId().toString()));
    }

    @Test
    public void aScanThatEndsAfterTheUserLeftTheNetworkListBuildsNoPages() {
        SimNetlistFragment list = open(SimNetlistFragment.class, null);
        main.onBackPressed();
        idle(200);
        list.onReadyHook();     // as the scan's result (ShareJoinDialog's listener) does, up to 30 s later
        idle(300);
        assertTrue(list.getActivity() == null);
    }

    @Test
    public void aNetworkIsResetAndTheUserMovesToANewOne() throws Exception {
        GlobalNetwork home = signInToANewNetwork();
        CoreData core = CoreData.getInstance();
        core.networkManager.switchNetwork(home, true);
        open(ResetNetworkFragment.class, null);
        tap(page().getView().findViewById(R.id.tvReset));
        idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), confirm != null);
        ((EditText) confirm.findViewById(R.id.et_confirm)).setText(main.getString(R.string.i_confirm_delete));
        tap(confirm.findViewById(R.id.tv_reopen));
        assertTrue(waitFor(() -> main.getString(R.string.reset_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(!core.networkManager.getLocalUserNetworks().containsKey(home.getNetworkId()) && core.networkManager.getLocalNetwork() != null);
        assertNotEquals(home.getNetworkId(), core.networkManager.getLocalNetwork().getNetworkId());
    }
}
