/*
 * Runs the forgotten-password flow once per style, green as theme 1 and blue as theme 2, each with
 * its own login, main and register page classes. The test registers a fresh phone account and
 * opens the reset page from the login page. It fills in the form, types the code read from the
 * cloud's /sent endpoint into the dialog that appears, and then logs in with the new password. The
 * style comes from the rule that styled builds from the run's theme.
 */
package com.oe.platform.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.blue.BlueLogin;
import com.oe.platform.android.styles.blue.BlueMain;
import com.oe.platform.android.styles.blue.BlueRegister;
import com.oe.platform.android.styles.green.GreenLogin;
import com.oe.platform.android.styles.green.GreenMain;
import com.oe.platform.android.styles.green.GreenRegister;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The green and the blue style's password reset: a code is sent to the phone, entered with a new password, and the new password signs in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StylePasswordTest extends AppTestBase {

    /**
     * Each row is one run: the theme number, then the page classes that the assertions expect for
     * that style. The name pattern labels the runs theme 1 and theme 2.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "theme {0}")
    public static List<Object[]> styles() {
        return Arrays.asList(new Object[][]{
                {1, GreenLogin.class, GreenMain.class, GreenRegister.class},
                {2, BlueLogin.class, BlueMain.class, BlueRegister.class}});
    }

    private final int theme;
    private final Class<? extends BaseFragment> login, home, register;

    public StylePasswordTest(int theme, Class<? extends BaseFragment> login, Class<? extends BaseFragment> home, Class<? extends BaseFragment> register) {
        this.theme = theme;
        this.login = login;
        this.home = home;
        this.register = register;
    }

    /**
     * Built per run from the constructor's theme, so each parameter row gets its own style.
     */
    @Rule
    public TestRule style() {
        return styled(theme);
    }

    /** The last code the cloud stand-in sent to the account's phone. */
    private static String sentCode(String loginId) throws Exception {
        // Reads the JSON body at /sent/<loginId> and returns its code field as a string. Gson
        // throws if the body is not an object, and getAsString fails if there is no code field.
        return JsonParser.parseString(cloudText("/sent/" + loginId)).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void resetsThePasswordWithTheSentCodeAndLogsInWithTheNewOne() throws Exception {
        // A new 11-digit number for each run, so that repeated runs register different accounts.
        // For example, a nanoTime of 123 gives 10000000123.
        String phone = String.valueOf(10_000_000_000L + System.nanoTime() % 9_000_000_000L);
        register(phone, "old111");

        assertTrue(login.isInstance(page()));
        clickOn(R.id.tv_forget);
        assertTrue(register.isInstance(page()));
        // The test waits for the captcha image to become visible before it fills in and submits
        // the form.
        clickOn(R.id.btn_captcha);
        assertTrue(waitFor(() -> page().getView().findViewById(R.id.iv_captcha).getVisibility() == View.VISIBLE));
        typeIn(R.id.et_account, phone);
        typeIn(R.id.et_password, "new222");
        typeIn(R.id.et_confirm_password, "new222");
        typeIn(R.id.et_captcha, "4711");
        clickOn(R.id.btn_register);
        // The latest toast text is the failure message, so a refused submit shows why. The wait
        // needs a dialog that is showing and that holds the code field.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_code) != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(sentCode(phone));
        // Confirming the dialog submits the code. The test then expects the login page back, with
        // its view built, and the reset_success toast.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> login.isInstance(page()) && page().getView() != null));
        assertEquals(main.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());

        // Signing in with new222 proves that the reset changed the password, not only that the
        // dialog closed.
        typeIn(R.id.et_account, phone);
        typeIn(R.id.et_password, "new222");
        clickOn(R.id.btn_login);
        // the main page, or one of its tabs once they come up
        assertTrue(page() + " " + ShadowToast.getTextOfLatestToast(), waitLong(() -> home.isInstance(page()) || home.isInstance(page().getParentFragment())));
    }
}
