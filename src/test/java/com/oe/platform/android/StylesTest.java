/*
 * Drives both styles, green as theme 1 and blue as theme 2, through the app's main flows, each run
 * checking against that style's page classes. Tests log in through the login page and register
 * through the register page. They open the account page and the places page directly. They assert
 * both on what the pages show and on the core state behind them: the account's user id, the active
 * network and the local networks. signIn goes around the pages and calls the account API, so a
 * freshly registered login can be checked without touching the UI.
 */
package com.oe.platform.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.blue.BlueAccDetail;
import com.oe.platform.android.styles.blue.BlueLogin;
import com.oe.platform.android.styles.blue.BlueMain;
import com.oe.platform.android.styles.blue.BluePlace;
import com.oe.platform.android.styles.blue.BlueRegister;
import com.oe.platform.android.styles.green.GreenAccDetail;
import com.oe.platform.android.styles.green.GreenLogin;
import com.oe.platform.android.styles.green.GreenMain;
import com.oe.platform.android.styles.green.GreenPlace;
import com.oe.platform.android.styles.green.GreenRegister;
import com.ws.a.message.MessageSender;
import com.ws.api.Account;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.ResponseStatus;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The green and the blue style: start, login, register, the account page and its logout, and places, on their own pages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StylesTest extends AppTestBase {

    /**
     * One row per style: the theme number, then the login, main, register, account detail and
     * place page classes, in the constructor's order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "theme {0}")
    public static List<Object[]> styles() {
        return Arrays.asList(new Object[][]{
                {1, GreenLogin.class, GreenMain.class, GreenRegister.class, GreenAccDetail.class, GreenPlace.class},
                {2, BlueLogin.class, BlueMain.class, BlueRegister.class, BlueAccDetail.class, BluePlace.class}});
    }

    private final int theme;
    private final Class<? extends BaseFragment> login, home, register, accDetail, place;

    public StylesTest(int theme, Class<? extends BaseFragment> login, Class<? extends BaseFragment> home,
                      Class<? extends BaseFragment> register, Class<? extends BaseFragment> accDetail, Class<? extends BaseFragment> place) {
        this.theme = theme;
        this.login = login;
        this.home = home;
        this.register = register;
        this.accDetail = accDetail;
        this.place = place;
    }

    @Rule
    public TestRule style() {
        return styled(theme);
    }

    /** The cloud's answer to a sign-in through the account API. */
    private int signIn(String id, String password) throws Exception {
        // Sends the password through updateSession and waits up to 10 seconds for the code passed
        // to sendCommandToGroup. That is the only sender method overridden here, so only a group
        // send completes the future, and a TimeoutException fails the test otherwise.
        ClientRequest req = new ClientRequest();
        req.password = password;
        CompletableFuture<Integer> code = new CompletableFuture<>();
        Account.getInstance().getRefresher().updateSession(id, req, new MessageSender() {
            @Override public void sendCommandToGroup(int c, LoginResponse r, ResponseStatus s) { code.complete(c); }
        });
        return code.get(10, TimeUnit.SECONDS);
    }

    private void logIn() throws Exception {
        logInOnThePage(login, home);
        idle(500);   // the main page's tabs come up
    }

    @Test
    public void startsOnTheLoginPageAndLogsInToTheMainPage() throws Exception {
        logIn();
        // The user id the account API got at login must equal the one the core's account server
        // holds, so both layers see the same session.
        assertEquals(new UniId(Account.getInstance().getUserId()), CoreData.getInstance().accountServer.getUserId());
        assertTrue(AppSettings.findActiveNetwork() != null);
        restart();   // the session is kept: the app opens on the main page
        // waitLong leaves time for the restart. A tab of the main page also counts, because the
        // current page may be a child of the main page.
        assertTrue(page() + "", waitLong(() -> home.isInstance(page()) || home.isInstance(page().getParentFragment())));
        idle(500);   // its tabs come up
    }

    @Test
    public void registersFromTheLoginPage() throws Exception {
        // An address built from nanoTime, so repeated runs register different accounts.
        String id = "style" + System.nanoTime() + "@example.com";
        clickOn(R.id.tv_register);
        assertTrue(register.isInstance(page()));
        typeIn(R.id.et_account, id);
        typeIn(R.id.et_password, "first1");
        typeIn(R.id.et_confirm_password, "first1");
        // The captcha is requested after the fields are filled. The test waits for its image
        // before typing the code.
        clickOn(R.id.btn_captcha);
        assertTrue(waitFor(() -> page().getView().findViewById(R.id.iv_captcha).getVisibility() == View.VISIBLE));
        typeIn(R.id.et_captcha, "0000");
        clickOn(R.id.btn_register);
        // an e-mail account is told to look for the activation mail
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.please_check_email).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The new login is checked straight through the account API rather than the login page,
        // and must come back with code 0.
        assertEquals(0, signIn(id, "first1"));
    }

    @Test
    public void opensThePasswordPageAndLogsOutFromTheAccountPage() throws Exception {
        logIn();
        open(accDetail, null);
        // The account page must show the logged-in user's name.
        assertEquals(Account.getInstance().userName, ((TextView) page().getView().findViewById(R.id.tv_account)).getText().toString());
        clickOn(R.id.ll_modify);   // the password page (its reset runs in StylePasswordTest)
        assertTrue(register.isInstance(page()));
        clickOn(R.id.iv_back);
        assertTrue(accDetail.isInstance(page()));
        clickOn(R.id.tv_logout);
        // Tapping the positive button of the latest dialog confirms the logout.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitLong(() -> login.isInstance(page())));
        // After logout the account must be logged out. The phone config's uniId is cleared only
        // once the core catches up, hence the wait on the next line.
        assertFalse(Account.getInstance().isLoggedIn());
        assertTrue(waitFor(() -> CoreData.getInstance().sysConfig.phoneConfig.uniId == null));
    }

    @Test
    public void addsAPlaceOnThePlacesPage() throws Exception {
        logIn();
        open(place, null);
        RecyclerView list = page().getView().findViewById(R.id.rv_place);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 1));   // the user's header and the first network
        // Rows are counted after the list has loaded, so the final check can expect exactly one
        // more.
        int rows = list.getAdapter().getItemCount();
        clickOn(R.id.add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("Cottage");
        // Confirming the name dialog adds the place. The test first waits for a network named
        // Cottage among the core's local networks, then for the list to show one extra row.
        tap(dialog.findViewById(R.id.confirm));
        assertTrue(waitLong(() -> CoreData.getInstance().networkManager.getLocalUserNetworks().values().stream()
                .anyMatch(n -> "Cottage".equals(n.getNetworkName()))));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == rows + 1));
    }
}
