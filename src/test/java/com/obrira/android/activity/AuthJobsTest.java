/*
 * Runs sign-up, sign-in, password reset, logout, language switching and Facebook sign-in through
 * the app's real screens, against a ClinicServer reached through ApiService. setUp builds the API
 * client, starts the server and grants the runtime permissions that the screens would ask for. It
 * also gives each test a new email from the nanosecond clock. Tests that need an existing account
 * call registerOnServer first. They then fill fields with type, tap controls, and follow started
 * screens with ClinicScreens.openNext. FacebookGraph takes over the JVM's https handler, so the
 * SDK's profile request gets a fixed answer.
 */
package com.obrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.obrira.android.Clinic;
import com.obrira.android.ClinicScreens;
import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity;
import com.obrira.android.model.UserModel;
import com.obrira.android.utils.ApiService;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.HashMap;

import stubserver.clinic.ClinicServer;

/** The first jobs through the app's own screens against the clinic API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Meets the sign-up check: it has upper and lower case letters, digits and the sign !, which
     * is one of the signs that the refusal message lists.
     */
    private static final String PASSWORD = "Abcdef1!";
    /**
     * Started anew in setUp for each test; forgotPasswordSendsItsRequest reads its outbox.
     */
    private ClinicServer server;
    /**
     * Built from System.nanoTime in setUp, so each test registers under its own address on the
     * server.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        Clinic.api();
        server = ClinicServer.start();
        // Granted, so the screens ask for nothing and start only the next screen.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        email = "p" + System.nanoTime() + "@mail.test";
    }

    /**
     * Creates the account through the API rather than the sign-up screen, so the sign-in tests
     * start from an existing account; the test fails unless the server reports success.
     */
    private void registerOnServer() throws Exception {
        HashMap<String, String> body = new HashMap<>();
        body.put("FirstName", "Sara");
        body.put("LastName", "Ali");
        body.put("EmailAddress", email);
        body.put("Password", PASSWORD);
        // The symptom check asks for a gender or a birth date first.
        body.put("Gender", "Female");
        assertTrue(ApiService.getInstance().callRegistrationWS("1", body).execute().body().isSuccess());
    }

    /**
     * Sets text directly on the field, with no focus or key events; the id must name an EditText
     * on that screen, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh sign-in screen, fills both fields and taps sign in, then returns at once, so
     * callers wait for the next screen or the message themselves.
     */
    private SignInActivity signIn(String password) {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.edtEmail, email);
        type(a, R.id.edtPassword, password);
        a.findViewById(R.id.txt_sign_in).performClick();
        return a;
    }

    /** Asserts the text of the view with that id and the screen's resolved layout direction. */
    private static void shows(Activity a, int id, String text, int direction) {
        assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
        assertEquals(direction, a.getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * A profile request with the token succeeds only while the server still accepts it; the logout
     * test uses this to show that logout revoked the token.
     */
    private static boolean tokenAccepted(String token) throws Exception {
        return ApiService.getInstance().callGetProfileWS(token).execute().isSuccessful();
    }

    @Test
    public void newUserReachesWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs three seconds of clock time on the main looper, so the splash's delayed work has
        // run before its finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity next = ClinicScreens.openNext(splash);
        assertEquals(WelcomeActivity.class, next.getClass());
        next.findViewById(R.id.btn_sign_up).performClick();
        // Only the sign-up intent is checked; the sign-up screen itself is never built.
        assertEquals(SignUpActivity.class.getName(),
            shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksTheFormAndOpensHome() throws Exception {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // With every field empty, the first refusal must name the missing first name.
        a.findViewById(R.id.txtSignUp).performClick();
        assertEquals(a.getString(R.string.firtNameMessage), Clinic.message());

        type(a, R.id.edtFirstName, "Sara");
        type(a, R.id.edtLastName, "Ali");
        type(a, R.id.edtEmail, email);
        // A password with no sign is refused, and the message names the signs that the check wants.
        type(a, R.id.edtPassword, "Qadr2024x");
        a.findViewById(R.id.txtSignUp).performClick();
        // Each sign must appear somewhere in the message; their order and separators are not
        // checked.
        for (char sign : "#?!@$%^&*-".toCharArray()) {
            assertTrue(Clinic.message(), Clinic.message().indexOf(sign) >= 0);
        }
        type(a, R.id.edtPassword, PASSWORD);
        type(a, R.id.edtConfirmPassword, PASSWORD);
        type(a, R.id.emiratesId, "784-1990-1234567-1");
        ((CompoundButton) a.findViewById(R.id.textView)).setChecked(true);
        // A December birth date gives the full age, so an adult born in December is not refused.
        LocalDate december = LocalDate.now().minusYears(19).withMonth(12).withDayOfMonth(31);
        // In a year Y the date is 31 December of Y−19, so Period gives 18 full years on any day
        // before 31 December and 19 on it; getAge takes the month one-based, with 12 as December,
        // and must agree.
        assertEquals(Period.between(december, LocalDate.now()).getYears(), a.getAge(december.getYear(), 12, 31));
        // onDateSet takes the month zero-based, as DatePickerDialog gives it, so 0 here is
        // January; the birth date is set without opening the picker.
        a.onDateSet(null, 1990, 0, 15);
        a.findViewById(R.id.txtSurgery2).performClick();
        // The surgery picker is answered with a part of a name; the profile read back below must
        // hold the full surgery name and its id.
        ProfileJobTest.pickSurgery("Palm");
        a.findViewById(R.id.txtSignUp).performClick();
        // Sign-up answers asynchronously, so the test waits for the started screen before reading
        // it.
        Clinic.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        PreferenceHelper pref = new PreferenceHelper(a);
        assertTrue(pref.isLogin());
        // The profile is read back from the server with the token saved at sign-up, so the account
        // and the surgery must have been stored on the server as well as on the device.
        UserModel saved = ApiService.getInstance().callGetProfileWS(pref.getToken()).execute().body().getUserModel().getUserData();
        assertEquals(email, saved.getEmailID());
        assertEquals("Palm Grove Practice", saved.getGpSurgery());
        assertEquals(4, (int) saved.getSurgeryId());
    }

    @Test
    public void signInOpensHome() throws Exception {
        registerOnServer();
        SignInActivity a = signIn(PASSWORD);
        Clinic.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // openNext builds home from the started intent, and the token saved by sign-in must then
        // be accepted by the server.
        assertEquals(HomeActivity.class, ClinicScreens.openNext(a).getClass());
        PreferenceHelper pref = new PreferenceHelper(a);
        assertTrue(pref.isLogin());
        assertTrue(tokenAccepted(pref.getToken()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registerOnServer();
        SignInActivity a = signIn("Wrong1!pass");
        Clinic.waitFor(() -> Clinic.message() != null);
        assertEquals("Invalid email address or password", Clinic.message());
        // After the refusal, no screen is started and no login is stored.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new PreferenceHelper(a).isLogin());
    }

    @Test
    public void forgotPasswordSendsItsRequest() throws Exception {
        registerOnServer();
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.edtEmail, email);
        a.findViewById(R.id.btn_sign_up).performClick();
        // The reset screen finishes itself once the request is done, so the test waits for its
        // finishing before checking the toast.
        Clinic.waitFor(a::isFinishing);
        assertEquals("A link to reset your password has been sent to your email address",
            ShadowToast.getTextOfLatestToast());
        // The newest outbox entry must start with this account's address followed by a bar.
        assertTrue(server.outbox.get(server.outbox.size() - 1).startsWith(email + "|"));
    }

    @Test
    public void logoutFromTheProfileOrTheMenuReturnsToSignIn() throws Exception {
        registerOnServer();
        // Both passes use the same account and a fresh sign-in screen: the first logs out from the
        // profile tab, the second from the side menu.
        for (boolean fromMenu : new boolean[] {false, true}) {
            SignInActivity signIn = signIn(PASSWORD);
            Clinic.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
            HomeActivity home = (HomeActivity) ClinicScreens.openNext(signIn);
            String token = new PreferenceHelper(home).getToken();

            if (fromMenu) {
                ClinicScreens.chooseFromMenu(home, R.string.menu_logout);
            } else {
                home.findViewById(R.id.txtProfile).performClick();
                // Runs the tab switch, so the profile view and its logout button exist before they
                // are looked up.
                shadowOf(Looper.getMainLooper()).idle();
                home.findViewById(R.id.logout_btn).performClick();
            }
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Clinic.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TASK clears the task's earlier screens when sign-in starts, so
            // home is not left behind it.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertFalse(new PreferenceHelper(home).isLogin());
            // Logout both clears the login flag and ends the token on the server, yet the stored
            // email stays.
            assertFalse(tokenAccepted(token));
            assertNotNull(new PreferenceHelper(home).getEmail());
        }
    }

    @Test
    public void arabicFromTheLanguageDialogTurnsTheScreensRightToLeftAndEnglishBringsThemBack() throws Exception {
        registerOnServer();
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a fresh welcome screen, button3 of the language dialog chooses Arabic here, which the
        // restarted screen's right-to-left direction confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        Activity welcome = ClinicScreens.openNext(first);
        shows(welcome, R.id.btn_sign_up, "إنشاء حساب", View.LAYOUT_DIRECTION_RTL);

        welcome.findViewById(R.id.btn_sign_in).performClick();
        Activity signIn = ClinicScreens.openNext(welcome);
        shows(signIn, R.id.txt_sign_in, "تسجيل الدخول", View.LAYOUT_DIRECTION_RTL);
        type(signIn, R.id.edtEmail, email);
        type(signIn, R.id.edtPassword, PASSWORD);
        signIn.findViewById(R.id.txt_sign_in).performClick();
        Clinic.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // Sign-in was made right to left, and the home screen it starts keeps that direction.
        Activity home = ClinicScreens.openNext(signIn);
        shows(home, R.id.txtMia, "الرئيسية", View.LAYOUT_DIRECTION_RTL);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.change_language_btn).performClick();
        // In the settings screen's language dialog, button2 chooses English; the choice starts a
        // new home screen, which must read Home and lay out left to right.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        shows(ClinicScreens.openNext(settings), R.id.txtMia, "Home", View.LAYOUT_DIRECTION_LTR);
        // A sign-in screen built afterwards is in English too, so the choice lasts beyond the
        // screen that was restarted.
        Activity english = Robolectric.buildActivity(SignInActivity.class).setup().get();
        shows(english, R.id.txt_sign_in, "Sign in", View.LAYOUT_DIRECTION_LTR);
    }

    @Test
    public void facebookSignInFromWelcomeKeepsTheSurgerysSymptomChecker() throws Exception {
        registerOnServer();
        // The profile JSON that the SDK gets back after login carries this test's email, so it
        // names the account registered above.
        FacebookGraph.me = "{\"id\":\"10001\",\"first_name\":\"Sara\",\"last_name\":\"Ali\",\"email\":\"" + email
            + "\",\"picture\":{\"data\":{\"url\":\"\"}}}";
        // install registers the factory only once per JVM, because URL.setURLStreamHandlerFactory
        // throws if it is set a second time; later calls only use the new value of me.
        FacebookGraph.install();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("lang_selected", 1)).setup().get();
        welcome.findViewById(R.id.ll_btn_fb_login).performClick();
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Facebook's login screen answers with a token for the request that it was given.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10001",
            Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not public, so it is found by reflection with the request's runtime
        // class and made accessible; invoke passes null as the receiver because the method is
        // static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
            .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers the result to welcome's onActivityResult, as if the Facebook screen had
        // returned RESULT_OK with that result extra.
        shadowOf(welcome).receiveResult(login, Activity.RESULT_OK,
            new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        Clinic.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Activity home = ClinicScreens.openNext(welcome);
        home.findViewById(R.id.submit).performClick();
        // Only the intent for the symptom checker screen is checked; that screen is never built.
        assertEquals(ExampleMediktorNowActivity.class.getName(),
            shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Facebook's Graph host for this test: it answers the profile ("me") request with the account above;
     * every other https address stays unreachable, as this machine's closed network leaves it.
     */
    private static final class FacebookGraph extends URLStreamHandler {
        /**
         * The JSON that every accepted request gets; it is set before install and read again on
         * each getInputStream call.
         */
        static String me;
        /**
         * Guards the one-time factory registration for the whole JVM.
         */
        private static boolean installed;

        static void install() {
            if (!installed) {
                // Returning null for other protocols keeps their default handlers; from then on
                // every https URL in the process goes through FacebookGraph.
                URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new FacebookGraph() : null);
                installed = true;
            }
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Only a host starting with graph. and a path ending in /me is served; any other https
            // address, a picture URL for example, throws UnknownHostException.
            if (!url.getHost().startsWith("graph.") || !url.getPath().endsWith("/me")) {
                throw new UnknownHostException(url.getHost());
            }
            // The connection does no network work: connect and disconnect do nothing, the response
            // code is always 200, and the body is the UTF-8 bytes of me.
            return new HttpURLConnection(url) {
                @Override public void connect() {
                }

                @Override public void disconnect() {
                }

                @Override public boolean usingProxy() {
                    return false;
                }

                @Override public int getResponseCode() {
                    return HTTP_OK;
                }

                @Override public InputStream getInputStream() {
                    return new ByteArrayInputStream(me.getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }
}
