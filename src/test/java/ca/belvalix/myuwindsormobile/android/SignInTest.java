package ca.belvalix.myuwindsormobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.activity.MainActivity;
import ca.belvalix.myuwindsormobile.android.model.Configuration;
import ca.belvalix.myuwindsormobile.android.preferences.UWinMobileAppSharedPreferences;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse.Result;
import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponseHandler;
import ca.belvalix.myuwindsormobile.android.security.library.LibraryLoansWSAuthenticationResponse;
import ca.belvalix.myuwindsormobile.android.security.library.LibraryLoansWSAuthenticator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign-in to the portal and to the library's web service, both stood in for by a server on
 * 127.0.0.1. LiferayAuthenticator reads portalHome once, when it first loads: one server serves
 * the whole class.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static HttpServer server;
    private static String base;
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private static volatile boolean noForm;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Built from the chosen port, so every URL made by the handlers and the tests reaches this
        // server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Contexts match by path prefix, so this handler also answers /portal/guest; only the
        // exact path /portal gets the redirect.
        server.createContext("/portal", exchange -> {
            // The first visit starts a session and redirects to the page with the form.
            if (exchange.getRequestURI().getPath().equals("/portal")) {
                // The first session cookie is S0, so finding S1 later proves that the cookie from
                // /login replaced it.
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S0; Path=/");
                exchange.getResponseHeaders().add("Location", base + "/portal/guest");
                answer(exchange, 302, "");
                return;
            }
            // The form posts to /login and carries the hidden _58_redirect=home field that /login
            // requires; with noForm set, the page has no form at all.
            answer(exchange, 200, noForm ? "<html>Down for maintenance</html>" : "<html><body><form class=\"aui-form\" action=\""
                + base + "/login\" method=\"post\"><input type=\"hidden\" name=\"_58_redirect\" value=\"home\">"
                + "<input type=\"text\" name=\"_58_login\"></form></body></html>");
        });
        server.createContext("/login", exchange -> {
            // The \A delimiter matches only the start of the input, so next() returns the whole
            // posted body as one string.
            String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Plain substring checks: the sign-in succeeds only when the hidden field is echoed
            // back and the credentials are student and secret.
            if (form.contains("_58_redirect=home") && form.contains("_58_login=student") && form.contains("_58_password=secret")) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S1; Path=/");
                exchange.getResponseHeaders().add("Location", base + "/home");
                answer(exchange, 302, "");
            } else {
                // A failed sign-in answers 200 with no redirect and no new cookie.
                answer(exchange, 200, "<html>Sign in failed</html>");
            }
        });
        server.createContext("/home", exchange -> answer(exchange, 200, "<html>Home</html>"));
        // Expects the credentials in the query string; password=secret yields the token body, and
        // anything else yields a body starting with FAIL.
        server.createContext("/authenticate", exchange ->
                answer(exchange, 200, exchange.getRequestURI().getQuery().contains("password=secret") ? "TOKEN42" : "FAIL: bad password"));
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body of
        // unknown length, so empty bodies need -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetPreferences();
        // The library test overwrites libraryLoans, so both URLs are set again before every test.
        Configuration.getInstance().getUrls().put("portalHome", base + "/portal");
        Configuration.getInstance().getUrls().put("libraryLoans", base);
    }

    /** A page asks for the sign-in; the user fills in the prompt, remember checked, and taps OK. */
    private static void signIn(WebView webView, String password) {
        // The client must claim the login URL by returning true; it opens the prompt instead of
        // loading the page, and that prompt is then the latest dialog.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/c/portal/login"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) prompt.findViewById(R.id.uwinid_field_textfield)).setText("student");
        ((TextView) prompt.findViewById(R.id.uwinid_password_field_textfield)).setText(password);
        ((CheckBox) prompt.findViewById(R.id.remember_credentials_checkbox)).setChecked(true);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click handler and anything it posts run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portalSignIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openFeatureView("coursesView");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // Captured before the tab switch; a successful sign-in returns the WebView to this URL.
        String coursesPage = shadowOf(webView).getLastLoadedUrl();
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(1).performClick();
        UWinMobileAppSharedPreferences preferences = UWinMobileAppSharedPreferences.getInstance();

        noForm = true; // a home page without the login form fails the sign-in
        signIn(webView, "secret");
        // The failure message is the same whether the page has no form or the password is wrong.
        TestSupport.idleUntil(() -> "Invalid UWin ID or Password.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        noForm = false;
        signIn(webView, "wrong");
        TestSupport.idleUntil(() -> "Invalid UWin ID or Password.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A wrong password leaves the prompt showing and saves no password, even though remember
        // was checked.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", preferences.getUwinIDPassword());

        signIn(webView, "secret");
        TestSupport.idleUntil(() -> coursesPage.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("student", preferences.getUwinID());
        assertEquals("secret", preferences.getUwinIDPassword());
        // A checked remember box stores the ID and the password together.
        assertEquals(UWinMobileAppSharedPreferences.SAVE_UWINID_AND_PASSWORD, preferences.getUwinIDCacheOption());
        // The S1 session cookie that /login set before its redirect has reached the shared
        // CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1/").contains("JSESSIONID=S1"));

        // Next time the saved credentials sign in, with no prompt.
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(1).performClick();
        // The return value is not checked here; the saved credentials must reload the courses page
        // with no dialog, and idleUntil waits for that.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/c/portal/login");
        TestSupport.idleUntil(() -> coursesPage.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    private static LibraryLoansWSAuthenticationResponse libraryLoans(String password) throws Exception {
        // An AtomicReference, because the handler may be called on a background thread while the
        // test thread polls.
        AtomicReference<LibraryLoansWSAuthenticationResponse> response = new AtomicReference<>();
        AuthenticationResponseHandler<LibraryLoansWSAuthenticationResponse> handler = response::set;
        // The same handler goes to the constructor and to doAuthentication; the call must return
        // true before the test waits for a response.
        assertTrue(new LibraryLoansWSAuthenticator(handler, null).doAuthentication("student", password, handler));
        TestSupport.idleUntil(() -> response.get() != null);
        return response.get();
    }

    @Test
    public void libraryLoansSignIn() throws Exception {
        // The FAIL body from /authenticate maps to FAILED, not ERROR.
        assertEquals(Result.FAILED, libraryLoans("wrong").getResult());
        LibraryLoansWSAuthenticationResponse ok = libraryLoans("secret");
        assertEquals(Result.SUCCESSFUL, ok.getResult());
        assertEquals("TOKEN42", ok.getSessionToken());

        // Binding and then closing a socket yields a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        Configuration.getInstance().getUrls().put("libraryLoans", "http://127.0.0.1:" + closed.getLocalPort());
        // A refused connection gives ERROR, which keeps a network failure apart from a rejected
        // password.
        assertEquals(Result.ERROR, libraryLoans("secret").getResult());
        // The https scheme takes the same failure path.
        Configuration.getInstance().getUrls().put("libraryLoans", "https://127.0.0.1:" + closed.getLocalPort());
        assertEquals(Result.ERROR, libraryLoans("secret").getResult());
    }
}
