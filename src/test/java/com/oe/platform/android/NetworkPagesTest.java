package com.oe.platform.android;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.oe.platform.android.main.R;
import com.google.gson.JsonObject;
import com.oe.platform.android.styles.sim.NetUserFragment;
import com.oe.platform.android.styles.sim.SimMoreFragment;
import com.oe.platform.android.styles.sim.SimPickPermFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.oe.platform.android.styles.sim.SimRoomFragment;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.UniId;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkJobsTest;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sim network pages: the network list (create, rename, label, switch, delete), the members page, a join request approved with picked permissions, a member's room. */
public class NetworkPagesTest extends AppTestBase {
    private CoreData core;
    private GlobalNetwork home;

    @Before
    public void signInWithANetwork() throws Exception {
        home = signInToANewNetwork();
        core = CoreData.getInstance();
        core.networkManager.switchNetwork(home, true);
        idle(200);
    }

    /** A second user registered and signed in through the account API: its id, access token and login id. */
    private static String[] guest() throws Exception {
        String login = UUID.randomUUID() + "@example.com";
        call("PUT", "/user/loginIds/" + login, "{\"newUserInfo\":{\"password\":\"pw\"},\"env\":{\"result\":\"" + NetworkJobsTest.verifyCode(login) + "\"}}");
        JsonObject s = call("PUT", "/user/loginIds/" + login + "/sessions/phone", "{\"password\":\"pw\"}");
        return new String[]{s.get("userId").getAsString(), s.getAsJsonObject("tokens").get("accessToken").getAsString(), login};
    }

    private static String token(String accessToken) throws Exception {
        return URLEncoder.encode("{\"accessToken\":\"" + accessToken + "\"}", "UTF-8");
    }

    /** A second user who took a share of the network that its owner made. */
    private String[] memberByAShare() throws Exception {
        String[] guest = guest();
        String share = UUID.randomUUID().toString();
        call("PUT", "/network/shares/" + share, "{\"accessToken\":\"" + core.accountServer.getAccessToken()
                + "\",\"userRoleInfo\":{\"networkID\":\"" + home.getNetworkId() + "\",\"role\":\"network.user.role.user\"}}");
        call("DELETE", "/network/shares/" + share + "?body=" + token(guest[1]), null);
        return guest;
    }

    private GlobalNetwork named(String name) {
        return core.networkManager.getLocalUserNetworks().values().stream()
                .filter(n -> name.equals(n.getNetworkName())).findFirst().orElse(null);
    }

    /** The row of the network list's first page (All) at the position. */
    private View row(int position) {
        return networkList(0).getChildAt(position);
    }

    private int rows() {
        ViewPager pager = page().getView().findViewById(R.id.pager);
        if (pager.getChildCount() == 0) return 0;
        return ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    private Dialog rowDialog(String name) {
        for (int i = 0; i < rows(); i++) {
            View r = row(i);
            if (((android.widget.TextView) r.findViewById(R.id.tvName)).getText().toString().startsWith(name + " ")) {
                tap(r);
                idle(100);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void fillNetworkDialog(String name, String location) {
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText(name);
        ((EditText) edit.findViewById(R.id.etLocation)).setText(location);
        tap(edit.findViewById(R.id.tvOk));
    }

    @Test
    public void aNetworkIsCreatedInTheListAndShown() {
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> rows() == 1));
        tap(page().getView().findViewById(R.id.ivAdd));
        idle(100);
        fillNetworkDialog("Office", "Work");
        assertTrue(waitFor(() -> named("Office") != null && rows() == 2));
        assertEquals("Work", named("Office").getLabelNames().get(0));
    }

    @Test
    public void aNetworkIsRenamedAndLabelled() {
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> rows() == 1));
        tap(rowDialog("Home").findViewById(R.id.llRename));
        idle(100);
        fillNetworkDialog("House", "Family");
        assertTrue(waitFor(() -> "House".equals(home.getNetworkName()) && home.getLabelNames().contains("Family")));
    }

    /** The only network, labelled (a page of its own beside All), is kept: its delete is refused. */
    @Test
    public void theOnlyNetworkIsKeptWhenLabelled() throws Exception {
        CompletableFuture<Integer> labelled = new CompletableFuture<>();
        home.setLabel("Family", (code, msg) -> labelled.complete(code));
        assertEquals(ProcCodes.SUCC, (int) labelled.get(30, TimeUnit.SECONDS));
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> rows() == 1));
        tap(rowDialog("Home").findViewById(R.id.llDelete));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));     // a network with no device: a yes/no
        idle(300);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.only_one_net)));
        assertTrue(named("Home") != null);
    }

    @Test
    public void aSecondNetworkIsSwitchedToAndTheFirstDeleted() throws Exception {
        CompletableFuture<GlobalNetwork> created = new CompletableFuture<>();
        core.networkManager.createNetwork("Office", (code, msg, n) -> created.complete(code == ProcCodes.SUCC ? n : null));
        GlobalNetwork office = created.get(60, TimeUnit.SECONDS);
        open(SimNetlistFragment.class, null);
        assertTrue(waitFor(() -> rows() == 2));
        tap(rowDialog("Office").findViewById(R.id.tvUse));
        idle(100);
        assertEquals(office, core.networkManager.getLocalNetwork());
        // Home's mesh lan is open, so the phone is a node of it, but no device: Home lists and counts none
        assertTrue(home.getDefaultCe() != null);
        assertTrue(rowShowing(networkList(0), "Home  0" + main.getString(R.string.classifer_devices)) != null);
        Dialog homeRow = rowDialog("Home");
        assertEquals(main.getString(R.string.device_count, 0), ((android.widget.TextView) homeRow.findViewById(R.id.tvCount)).getText().toString());
        tap(homeRow.findViewById(R.id.llDelete));
        idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();     // a network with no device: a yes/no, no typed phrase
        assertTrue(confirm.findViewById(R.id.et_confirm) == null);
        tap(confirm.findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> named("Home") == null && rows() == 1));
    }

    @Test
    public void aMemberWhoTookAShareIsListedAndRemoved() throws Exception {
        String[] guest = memberByAShare();
        core.networkRegistry.syncParts(home.getNetworkId(), home.getNetworkName(), true);
        UniId guestId = new UniId(guest[0]);
        assertTrue(home.hasUser(guestId));

        open(NetUserFragment.class, null);
        RecyclerView users = page().getView().findViewById(R.id.rv_users);
        assertTrue(waitFor(() -> users.getAdapter().getItemCount() == 4)); // owner and member, each under a header
        idle(100);
        tap(users.getChildAt(3));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> users.getAdapter().getItemCount() == 2 && !home.hasUser(guestId)));   // the record goes with the member
        String members = call("GET", "/network/networks/" + home.getNetworkId() + "/users?body=" + token(core.accountServer.getAccessToken().toString()), null).toString();
        assertTrue(members.contains(home.getLocalUserId().toString()) && !members.contains(guest[0]));
        open(SimMoreFragment.class, null);
        assertEquals("1", ((android.widget.TextView) page().getView().findViewById(R.id.tv_user)).getText().toString());   // the members count
    }

    /** The members page names each member by their login id (the member list carried no login id, so each row was blank). */
    @Test
    public void theMembersPageShowsAMembersLoginId() throws Exception {
        String[] guest = memberByAShare();
        core.networkRegistry.syncParts(home.getNetworkId(), home.getNetworkName(), true);
        open(NetUserFragment.class, null);
        RecyclerView users = page().getView().findViewById(R.id.rv_users);
        assertTrue(waitFor(() -> users.getAdapter().getItemCount() == 4 && rowShowing(users, guest[2]) != null));
    }

    @Test
    public void aPulledJoinRequestIsApprovedWithAPickedDeviceAndTheMemberListed() throws Exception {
        DeviceInfo lamp = addLamp(home);
        NetworkUiHelper.subscribeNetwork(home);     // as the network list does for the network it makes
        String[] guest = guest();
        call("GET", "/share/networks/" + home.getNetworkId() + "?body=" + URLEncoder.encode("{\"accessToken\":\"" + guest[1]
                + "\",\"joiner\":{\"account\":\"guest@example.com\",\"name\":\"Guest\"}}", "UTF-8"), null);
        // the request comes in through the network's pulled topic, to the core and on to the page on screen
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_permission) != null));

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_permission));
        idle(300);
        assertTrue(page() instanceof SimPickPermFragment);
        tap(page().getView().findViewById(R.id.rl_device));
        idle(200);
        ViewPager pages = page().getView().findViewById(R.id.vp_content);
        RecyclerView devices = null;    // the page on screen: the pager keeps only the pages next to it
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) devices = (RecyclerView) pages.getChildAt(i);
        tap(devices.getChildAt(0).findViewById(R.id.checkbox));
        assertEquals("(1)", ((android.widget.TextView) page().getView().findViewById(R.id.tv_device_count)).getText().toString());
        tap(page().getView().findViewById(R.id.iv_back));
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_permit));
        // the cloud tells the network's phones of the new member, who holds the picked device
        UniId guestId = new UniId(guest[0]);
        assertTrue(waitFor(() -> home.getPermissions(guestId).stream().anyMatch(p -> lamp.devId.equals(p.authId))));
        open(NetUserFragment.class, null);
        assertTrue(waitFor(() -> ((RecyclerView) page().getView().findViewById(R.id.rv_users)).getAdapter().getItemCount() == 4));
    }

    @Test
    public void queuedJoinRequestsComeOneAtATimeAfterARefusalAndAPermit() throws Exception {
        for (String name : new String[]{"First", "Second", "Third"}) {     // made before the topic's first pull, which brings them together
            call("GET", "/share/networks/" + home.getNetworkId() + "?body=" + URLEncoder.encode("{\"accessToken\":\"" + guest()[1]
                    + "\",\"joiner\":{\"account\":\"" + name + "@example.com\",\"name\":\"" + name + "\"}}", "UTF-8"), null);
        }
        NetworkUiHelper.subscribeNetwork(home);
        assertTrue(waitFor(() -> main.getPendingRequest() != null && "First".equals(main.getPendingRequest().request.name)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_reject));
        idle(300);
        assertEquals("Second", main.getPendingRequest() == null ? null : main.getPendingRequest().request.name);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_permit));
        assertTrue(waitFor(() -> main.getPendingRequest() != null && "Third".equals(main.getPendingRequest().request.name)));
        idle(300);
        assertEquals("Third", main.getPendingRequest() == null ? null : main.getPendingRequest().request.name);
    }

    /** A room that the member adds on their phone, whose sync uploads it. */
    private static void roomAddedBy(String[] member, GlobalNetwork net, String name) throws Exception {
        call("PUT", "/network/networks/" + net.getNetworkId() + "/transactions", "{\"accessToken\":\"" + member[1] + "\",\"transactions\":[{\"ID\":1,"
                + "\"uri\":\"tags/" + UUID.randomUUID() + "\",\"method\":\"PUT\",\"occurUtc\":" + System.currentTimeMillis() + ",\"value\":{\"name\":\"" + name + "\"}}]}");
    }

    @Test
    public void roomsThatAMemberAddsReachTheModelAndTheRoomsPage() throws Exception {
        NetworkUiHelper.subscribeNetwork(home);
        String[] guest = memberByAShare();
        roomAddedBy(guest, home, "Study");
        assertTrue(waitFor(() -> home.getTags().stream().anyMatch(t -> "Study".equals(t.name))));
        main.replaceFragment(page(), SimRoomFragment.class, null);     // its room pages report themselves as the page on screen
        idle(200);
        ViewPager rooms = main.findViewById(R.id.vp_content);
        roomAddedBy(guest, home, "Attic");          // while the page is on screen
        assertTrue(waitFor(() -> rooms.getAdapter().getCount() == 3 && ("" + rooms.getAdapter().getPageTitle(0) + rooms.getAdapter().getPageTitle(1)).contains("Attic")));
    }
}
