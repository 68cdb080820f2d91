/*
 * Shared setup for the account screen tests: before each test a PassengerServer is started and a
 * bare Activity is built as the launch point, and afterwards the server is stopped. Subclasses log
 * in through TestSupport and start a screen from home. They then use open to build whatever
 * activity that start produced, and fragment to reach the content fragment of a
 * CommonFragmentActivity. The find, type and click helpers walk the view tree depth first, so each
 * acts on the first match in child order. The temporary folder rule supplies picture files that
 * exist only for one test.
 */
package com.selronor.passenger.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account screen tests: a fresh server stand-in and a plain activity that the screens
 * are started from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    /**
     * JUnit applies only public rule fields; the folder is created before each test and deleted
     * after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected PassengerServer server;
    protected Activity home;

    @Before
    public void startServer() throws Exception {
        server = PassengerServer.start();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void login(String phone) {
        TestSupport.login(server, RuntimeEnvironment.getApplication(), phone);
    }

    /** Logs in again after setting the pay password, so the stored user has it. */
    protected void loginWithPayPassword(String phone) {
        login(phone);
        // The pay password is "123456", encrypted with EncryptUtils; blockingFirst waits for the
        // reply, so the server has the password before the second login reads the user.
        NetworkClient.getInstance().create(ApiService.class).setPayPassword(EncryptUtils.encrypt("123456")).blockingFirst();
        login(phone);
    }

    /** A small picture file, as the gallery hands one on. */
    protected Uri picture(String name) throws Exception {
        File file = folder.newFile(name);
        // A blank 40 by 30 RGB image written as PNG, so the Uri points at a real decodable
        // picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Waits for the activity to start another one and builds that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued while polling, and
        // getNextStartedActivity then removes it. The class comes from the intent's component, and
        // the cast to T is unchecked, so a wrong T only fails where the caller uses the result.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity host) {
        // Valid only for hosts that are CommonFragmentActivity; any other activity throws
        // ClassCastException here.
        return (T) ((CommonFragmentActivity) host).getFragment();
    }

    /** The first view of the class under root, root included. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> cls) {
        // Pre-order search: root is tested before its children, and the first match in child order
        // wins. The method returns null when nothing matches, including for a non-group root of
        // another class.
        if (cls.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the first text field under root, e.g. that of a six-cell password view. */
    protected static void type(View root, String text) {
        // Throws NullPointerException when no EditText lies under root, because find returns null.
        find(root, EditText.class).setText(text);
    }

    protected static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, String label) {
        // Fails with the label as its message unless some view in the dialog's window shows
        // exactly that text and its click is handled.
        assertTrue(label, clickText(dialog.getWindow().getDecorView(), label));
    }

    private static boolean clickText(View view, String label) {
        // contentEquals compares characters, so styled text with the same characters matches.
        // performClick returns true only when a click listener handled the click, and that result
        // decides whether the search stops or goes on to later views.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }
}
