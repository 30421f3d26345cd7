package com.oe.platform.android;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.RecentFragment;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A network made by the local (signed-out) user and uploaded after sign-in. */
public class LocalNetworkPagesTest extends AppTestBase {

    @After
    public void signOut() {
        Account.getInstance().clear();
    }

    /** A user signs in; the network list then has the local networks' page, whose first network is tapped. */
    private ViewPager signInAndTapTheLocalNetwork() throws Exception {
        signInThroughTheAccountApi("local" + System.nanoTime() + "@example.com");
        idle(200);
        open(SimNetlistFragment.class, null);
        ViewPager pager = page().getView().findViewById(R.id.pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2));
        tap(networkList(1).getChildAt(0));
        idle(100);
        return pager;
    }

    @Test
    public void aLocalNetworkIsUploadedAfterSignIn() throws Exception {
        assertTrue(page() instanceof SimAccountFragment);
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));    // the main page, on its first tab
        GlobalNetwork local = CoreData.getInstance().networkManager.getLocalNetwork();
        assertEquals(UniId.LOOPBACK_ID, local.getOwnerId());
        assertNotEquals(UniId.LOOPBACK_ID, local.getNetworkId());     // a network id of its own, not the user's
        assertTrue(CoreData.getInstance().networkManager.getLocalUserNetworks().containsKey(local.getNetworkId()));
        addLamp(local);

        signInAndTapTheLocalNetwork();
        Dialog offer = ShadowDialog.getLatestDialog();
        tap(offer.findViewById(R.id.tvUse));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));   // use it now
        UniId account = CoreData.getInstance().accountServer.getUserId();
        GlobalNetwork uploaded = CoreData.getInstance().networkManager.getLocalNetwork();
        assertEquals(local.getNetworkId(), uploaded.getNetworkId());
        assertEquals(account, uploaded.getOwnerId());
        assertTrue(CoreData.getInstance().networkManager.getLocalUserNetworks().containsKey(uploaded.getNetworkId()));
        assertTrue(CoreData.getInstance().networkManager.getConfigs(UniId.LOOPBACK_ID).stream()    // no longer offered
                .noneMatch(c -> c.networkId.equals(local.getNetworkId())));
        String cloud = cloudText("/network/users/" + account + "/networks?body="
                + java.net.URLEncoder.encode("{\"accessToken\":\"" + Account.getInstance().getAccessToken() + "\"}", "UTF-8"));
        assertTrue(cloud, cloud.contains(local.getNetworkId().toString()));
    }

    /** The local user's network, opened from the network list (its owner member has no login id), is renamed. */
    @Test
    public void theLocalUsersNetworkIsRenamedFromTheNetworkList() {
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));
        GlobalNetwork local = CoreData.getInstance().networkManager.getLocalNetwork();
        open(SimNetlistFragment.class, null);
        ViewPager pager = page().getView().findViewById(R.id.pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0));
        tap(networkList(0).getChildAt(0));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llRename));
        idle(100);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText("Flat");
        tap(edit.findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> "Flat".equals(local.getNetworkName())));
    }

    /** After sign-in, the local network offered for upload is deleted instead. */
    @Test
    public void aLocalNetworkIsDeletedAfterSignIn() throws Exception {
        tap(page().getView().findViewById(R.id.tvNotNow));
        assertTrue(waitFor(() -> page() instanceof RecentFragment));
        UniId local = CoreData.getInstance().networkManager.getLocalNetwork().getNetworkId();
        ViewPager pager = signInAndTapTheLocalNetwork();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.llDelete));
        idle(100);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 1));
        assertTrue(CoreData.getInstance().networkManager.getConfigs(UniId.LOOPBACK_ID).stream().noneMatch(c -> c.networkId.equals(local)));
    }
}
