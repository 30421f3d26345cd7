/*
 * Drives the app under Robolectric through a network made while signed out. The account page's
 * not-now button leads to the main page, where a local network owned by the loopback id already
 * exists. The tests then upload that network after sign-in, rename it from the network list, or
 * delete it. The shared helper signs in and taps the first row of the network list's second page,
 * and callers answer the dialog this opens through ShadowDialog.getLatestDialog(). The @After hook
 * clears the account instance so the next test starts signed out.
 */
package com.oe.platform.android;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.RecentFragment;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.oe.platform.android.styles.sim.SimProjectConfigFragment;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A network made by the local (signed-out) user and uploaded after sign-in. */
public class LocalNetworkPagesTest extends AppTestBase {

    /**
     * Account.getInstance() is one instance for the whole process, so without this clear a later
     * test would start signed in as this one's user.
     */
    @After
    public void signOut() {
        Account.getInstance().clear();
    }

    /** A user signs in; the network list then has the local networks' page, whose first network is tapped. */
    private ViewPager signInAndTapTheLocalNetwork() throws Exception {
        // The nanoTime suffix gives every run a new address, so no two runs share an account.
        signInThroughTheAccountApi("local" + System.nanoTime() + "@example.com");
        idle(200);
        open(SimNetlistFragment.class, null);
        ViewPager pager = page().getView().findViewById(R.id.pager);
        // Exactly two pages are awaited because the local network, still offered for upload, gets
        // a page of its own, which networkList(1) below reads.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2));
        // Tapping the first row of that second page opens the dialog that each caller reads next.
        tap(networkList(1).getChildAt(0));
        idle(100);
        return pager;
    }

    /** The local network's lamp and All group go up with it: both are in it on the cloud and in the app, and it is reset. */
    @Test
    public void aLocalNetworkIsUploadedAfterSignInWithItsRecordsAndReset() throws Exception {
        // Precondition: a fresh start shows the account page, and its not-now button continues
        // signed out.
        assertTrue(page() instanceof SimAccountFragment);
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));    // the main page, on its first tab
        GlobalNetwork local = CoreData.getInstance().networkManager.getLocalNetwork();
        assertEquals(UniId.LOOPBACK_ID, local.getOwnerId());
        // The loopback id owns the network but is not its id, so the network id can survive the
        // change of owner checked below.
        assertNotEquals(UniId.LOOPBACK_ID, local.getNetworkId());     // a network id of its own, not the user's
        assertTrue(CoreData.getInstance().networkManager.getLocalUserNetworks().containsKey(local.getNetworkId()));
        // The lamp is added while signed out; the cloud's config is later searched for its device
        // id.
        DeviceInfo lamp = addLamp(local);

        signInAndTapTheLocalNetwork();
        Dialog offer = ShadowDialog.getLatestDialog();
        tap(offer.findViewById(R.id.tvUse));
        // Comparing with offer keeps the wait going until a second dialog, one holding an OK
        // button, has replaced the offer.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));   // use it now
        UniId account = CoreData.getInstance().accountServer.getUserId();
        GlobalNetwork uploaded = CoreData.getInstance().networkManager.getLocalNetwork();
        // Uploading keeps the network id and only moves ownership from the loopback id to the
        // signed-in user.
        assertEquals(local.getNetworkId(), uploaded.getNetworkId());
        assertEquals(account, uploaded.getOwnerId());
        assertTrue(CoreData.getInstance().networkManager.getLocalUserNetworks().containsKey(uploaded.getNetworkId()));
        assertTrue(CoreData.getInstance().networkManager.getConfigs(UniId.LOOPBACK_ID).stream()    // no longer offered
                .noneMatch(c -> c.networkId.equals(local.getNetworkId())));
        // Both cloud queries send the access token as a URL-encoded JSON body parameter of the
        // form {"accessToken":"…"}.
        String token = java.net.URLEncoder.encode("{\"accessToken\":\"" + Account.getInstance().getAccessToken() + "\"}", "UTF-8");
        String cloud = cloudText("/network/users/" + account + "/networks?body=" + token);
        assertTrue(cloud, cloud.contains(local.getNetworkId().toString()));
        String config = cloudText("/network/networks/" + local.getNetworkId() + "/configInfo?body=" + token);
        assertTrue(config, config.contains(lamp.devId.toString()));
        assertTrue(uploaded.findDevice(lamp.devId) != null && uploaded.getGroupIdByShortId(0) != null);   // the lamp and the All group

        open(SimProjectConfigFragment.class, null);      // More -> Configure
        tap(page().getView().findViewById(R.id.llQuit));
        tap(page().getView().findViewById(R.id.tvReset));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_confirm)).setText(main.getString(R.string.i_confirm_delete));
        tap(confirm.findViewById(R.id.tv_reopen));
        assertTrue(waitFor(() -> main.getString(R.string.reset_success).equals(ShadowToast.getTextOfLatestToast())));
        // After the reset the uploaded network is no longer among the local user's networks.
        assertTrue(!CoreData.getInstance().networkManager.getLocalUserNetworks().containsKey(uploaded.getNetworkId()));
    }

    /** The local user's network, opened from the network list (its owner member has no login id), is renamed. */
    @Test
    public void theLocalUsersNetworkIsRenamedFromTheNetworkList() {
        // This test never signs in, so the list's first page holds the local user's network.
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));
        GlobalNetwork local = CoreData.getInstance().networkManager.getLocalNetwork();
        open(SimNetlistFragment.class, null);
        ViewPager pager = page().getView().findViewById(R.id.pager);
        // Only the first page is used here, so any page view is enough.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0));
        tap(networkList(0).getChildAt(0));
        idle(100);
        // The tap on the network opens a menu dialog; its rename row opens a second dialog with
        // the name field.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llRename));
        idle(100);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText("Flat");
        tap(edit.findViewById(R.id.tvOk));
        // The rename completes later, so the name on the held network object is polled.
        assertTrue(waitFor(() -> "Flat".equals(local.getNetworkName())));
    }

    /** After sign-in, the local network offered for upload is deleted instead. */
    @Test
    public void aLocalNetworkIsDeletedAfterSignIn() throws Exception {
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));
        // Only the id is kept from before sign-in; it is what the loopback configs are checked
        // against at the end.
        UniId local = CoreData.getInstance().networkManager.getLocalNetwork().getNetworkId();
        ViewPager pager = signInAndTapTheLocalNetwork();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llDelete));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        // Deleting removes the local network's page, leaving the pager one page.
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 1));
        assertTrue(CoreData.getInstance().networkManager.getConfigs(UniId.LOOPBACK_ID).stream().noneMatch(c -> c.networkId.equals(local)));
    }
}
