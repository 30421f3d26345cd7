/*
 * Runs account flows end to end through the sim pages and the account API against the cloud the
 * tests reach. The flows are sign-up and login, including surviving a restart, then logout,
 * registration with a wrong and then a right verify code, password reset and change, nickname
 * rename, and picking, cropping and uploading an avatar. Inherited helpers such as page, tap,
 * idle, waitFor, open, restart, main and cloudText drive the UI. signUp and signIn go straight
 * through Account's refresher and wait on a CompletableFuture for the result code. Account
 * persists between tests, so signOut clears it after each one.
 */
package com.oe.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetec.utils.ErrorMessages;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.styles.sim.LoadUserDataFragment;
import com.oe.platform.android.styles.sim.PasswordFragment;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimMainFragment;
import com.oe.platform.android.styles.sim.UserInfoFragment;
import com.ws.a.message.MessageSender;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkJobsTest;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.NewUserRequest;
import com.ws.net.message.ResponseStatus;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset and change the password, rename the nickname and log out, on the sim pages. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Appended to each login, so two sign-ups in the same nanosecond still differ.
     */
    private static int serial;

    /** The account lives on in the JVM; each job starts signed out, on the login page. */
    @After
    public void signOut() {
        // As an @After step this runs even when a test fails partway, so the next test finds no
        // session.
        Account.getInstance().clear();
    }

    /** A fresh e-mail account, registered through the account API as the register page does. */
    private String signUp(String password) throws Exception {
        // Nanosecond time plus a serial makes a fresh login on each call, so registration does not
        // meet an account left by an earlier call.
        String login = "acct" + System.nanoTime() + "." + (serial++) + "@example.com";
        NewUserRequest req = new NewUserRequest();
        req.newUserInfo.password = password;
        req.packageId = "com.oe.platform.android.main";
        // The verify code for this login is fetched through NetworkJobsTest.verifyCode and placed
        // in the request, as the register page does once the user types it.
        req.env.result = NetworkJobsTest.verifyCode(login);
        CompletableFuture<Integer> code = new CompletableFuture<>();
        // Only replyCommand is overridden, so the result code arrives there; get gives up after 10
        // seconds and errors the test if no reply comes.
        Account.getInstance().getRefresher().updateLoginId(login, req, new MessageSender() {
            @Override public void replyCommand(int c, ResponseStatus s) { code.complete(c); }
        });
        // 0 is the success code.
        assertEquals(0, (int) code.get(10, TimeUnit.SECONDS));
        return login;
    }

    /** Signs in through the account API; returns the cloud's code. */
    private int signIn(String login, String password) throws Exception {
        ClientRequest req = new ClientRequest();
        req.password = password;
        CompletableFuture<Integer> code = new CompletableFuture<>();
        Account.getInstance().getRefresher().updateSession(login, req, new MessageSender() {
            // Login replies come through sendCommandToGroup rather than replyCommand, so that
            // method completes the future.
            @Override public void sendCommandToGroup(int c, LoginResponse r, ResponseStatus s) { code.complete(c); }
        });
        int c = code.get(10, TimeUnit.SECONDS);
        idle(100);
        return c;
    }

    private void type(int id, String text) {
        ((EditText) page().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Each click idles 200 after the tap so the page can react before the next step.
        tap(page().getView().findViewById(id));
        idle(200);
    }

    /** Fills the register/reset/change page and gets a verify code: returns the code the cloud sent to the login id. */
    private String fillPasswordPage(String login, String password) throws Exception {
        assertTrue(page() instanceof PasswordFragment);
        type(R.id.etAccount, login);
        type(R.id.etPassword, password);
        type(R.id.etConfirm, password);
        TextView get = page().getView().findViewById(R.id.tvGet);
        tap(get);
        // waitFor holds until the button no longer reads getting_verify_code; the code is then
        // read from the cloud's /sent record for this login.
        assertTrue(waitFor(() -> !main.getString(R.string.getting_verify_code).equals(get.getText().toString())));
        return cloud("/sent/" + login).get("code").getAsString();
    }

    /** Types the code and presses finish; the page returns to the login page. */
    private void finishWith(String code) {
        type(R.id.etCode, code);
        click(R.id.tvFinish);
        // A return to SimAccountFragment marks success; the assert fails if waitFor never sees it.
        assertTrue(waitFor(() -> page() instanceof SimAccountFragment));
    }

    @Test
    public void logsInFromTheLoginPage() throws Exception {
        String login = signUp("secret1");
        type(R.id.etAccount, login);
        type(R.id.etPassword, "secret1");
        click(R.id.tvLogin);
        // Reaching LoadUserDataFragment shows the login went through, and the account holds the
        // typed e-mail.
        assertTrue(waitFor(() -> page() instanceof LoadUserDataFragment));
        assertTrue(Account.getInstance().isLoggedIn());
        assertEquals(login, Account.getInstance().getUserInfo().loginInfo.email);
        // the core has the user; the page pulls its networks, creates the first one and opens the main page
        assertEquals(new UniId(Account.getInstance().getUserId()), CoreData.getInstance().accountServer.getUserId());
        // Waits up to 60 seconds, idling 50 each round, while the page loads networks and opens
        // the main page.
        for (long end = System.currentTimeMillis() + 60000; !(page() instanceof SimMainFragment) && System.currentTimeMillis() < end; ) idle(50);
        assertTrue(page() instanceof SimMainFragment);
        assertNotNull(AppSettings.findActiveNetwork());
        restart();   // the login is kept: the app opens on the main page
        // After the restart the fragment list is searched instead of page(), and the failure
        // message prints the current page.
        assertTrue(page() + "", waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SimMainFragment)));
    }

    @Test
    public void logsOutFromTheProfile() throws Exception {
        assertEquals(0, signIn(signUp("secret1"), "secret1"));
        open(UserInfoFragment.class, null);
        click(R.id.tvLogout);
        // Logout asks for confirmation in an AlertDialog, and its positive button confirms.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFor(() -> page() instanceof SimAccountFragment));
        assertFalse(Account.getInstance().isLoggedIn());
        // The phone's uniId in the core config is cleared asynchronously after logout, so it is
        // waited for.
        assertTrue(waitFor(() -> CoreData.getInstance().sysConfig.phoneConfig.uniId == null));
    }

    @Test
    public void registersThenResetsThePasswordFromTheLoginPage() throws Exception {
        String login = "acct" + System.nanoTime() + "@example.com";
        click(R.id.tvRegister);
        String sent = fillPasswordPage(login, "first1");
        // Whatever code was sent, the other of 123456 and 654321 is typed, so the entered code
        // always differs from it.
        type(R.id.etCode, sent.equals("123456") ? "654321" : "123456");   // a code never sent is refused
        click(R.id.tvFinish);
        String refused = ErrorMessages.getMessage(ErrorMessages.ServiceErrors.VERIFICATION_ERROR, 0);
        // The refusal shows as a dialog holding the VERIFICATION_ERROR message, and the page stays
        // on PasswordFragment for a retry.
        assertTrue(waitFor(() -> ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused)));
        assertTrue(page() instanceof PasswordFragment);
        finishWith(sent);
        assertEquals(0, signIn(login, "first1"));

        // tvForget opens the same PasswordFragment, titled reset.
        click(R.id.tvForget);
        assertEquals(main.getString(R.string.reset), ((TextView) page().getView().findViewById(R.id.tvTitle)).getText().toString());
        finishWith(fillPasswordPage(login, "second2"));
        // After the reset the old password gets a nonzero code and the new one is accepted.
        assertNotEquals(0, signIn(login, "first1"));
        assertEquals(0, signIn(login, "second2"));
    }

    @Test
    public void changesThePasswordFromTheProfile() throws Exception {
        String login = signUp("secret1");
        assertEquals(0, signIn(login, "secret1"));
        open(UserInfoFragment.class, null);
        // llPwd opens the password page titled change_password.
        click(R.id.llPwd);
        assertEquals(main.getString(R.string.change_password), ((TextView) page().getView().findViewById(R.id.tvTitle)).getText().toString());
        finishWith(fillPasswordPage(login, "newpass2"));
        assertEquals(0, signIn(login, "newpass2"));
    }

    @Test
    public void renamesTheNicknameOnTheCloud() throws Exception {
        assertEquals(0, signIn(signUp("secret1"), "secret1"));
        open(UserInfoFragment.class, null);
        click(R.id.llNickName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("Ann");
        // Confirming saves the nickname; both the profile label and the cloud's user info, read
        // with the access token, must then hold it.
        tap(dialog.findViewById(R.id.tvOk));
        assertTrue(waitFor(() -> "Ann".equals(((TextView) page().getView().findViewById(R.id.tvNickName)).getText().toString())));
        Account acc = Account.getInstance();
        JsonObject info = cloud("/v2/user/users/" + acc.getUserId() + "/info?accessToken=" + acc.getAccessToken());
        assertEquals("Ann", info.getAsJsonObject("baseInfo").get("nickName").getAsString());
    }

    /** The platform's BitmapFactory.decodeFile decodes the file's stream; Robolectric's (legacy graphics) leaves outMimeType at null. */
    @Implements(BitmapFactory.class)
    public static class FileDecodingBitmapFactory extends ShadowBitmapFactory {
        /**
         * Opens the file and hands the stream to decodeStream; a file that cannot be read gives
         * null.
         */
        @Implementation protected static Bitmap decodeFile(String path, BitmapFactory.Options o) {
            try (InputStream in = new FileInputStream(path)) { return decodeStream(in, null, o); } catch (IOException e) { return null; }
        }
    }

    @Test
    @Config(shadows = FileDecodingBitmapFactory.class)
    public void aPickedAvatarPhotoIsCroppedAndUploaded() throws Exception {
        assertEquals(0, signIn(signUp("secret1"), "secret1"));
        // The storage read permission is granted up front, so tapping the avatar goes straight to
        // the picker.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open(UserInfoFragment.class, null);
        click(R.id.ivAvatar);   // no avatar yet: the phone's picker opens
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main.getApplication()).checkActivities(true);   // as on the phone, only pages in the manifest start
        File photo = new File(main.getCacheDir(), "me.png");
        try (OutputStream os = new FileOutputStream(photo)) {
            // An 800x600 PNG written to the cache serves as the picked photo.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Returning the photo as the picker's result makes the app start the crop activity.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity is built and set up from its intent; its result code and intent are
        // then handed back to the main activity as the crop result.
        ShadowActivity cropPage = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop).setup().get());
        shadowOf(main).receiveResult(crop, cropPage.getResultCode(), cropPage.getResultIntent());
        // The success toast marks the end of the upload.
        assertTrue(waitFor(() -> main.getString(R.string.operate_success).equals(ShadowToast.getTextOfLatestToast())));
        Account acc = Account.getInstance();
        JsonObject info = cloud("/v2/user/users/" + acc.getUserId() + "/info?accessToken=" + acc.getAccessToken());
        try (InputStream in = new URL(info.getAsJsonObject("baseInfo").get("avatarUri").getAsString()).openStream()) {
            // The avatar URL stored on the cloud must serve exactly the bytes of the cropped
            // output file.
            assertArrayEquals(Files.readAllBytes(new File(UCrop.getOutput(cropPage.getResultIntent()).getPath()).toPath()), in.readAllBytes());
        }
    }

    /** A GET to the cloud stand-in on loopback. */
    private static JsonObject cloud(String path) throws Exception {
        // Parses the reply text as one JSON object; Gson throws if the reply is not an object.
        return JsonParser.parseString(cloudText(path)).getAsJsonObject();
    }
}
