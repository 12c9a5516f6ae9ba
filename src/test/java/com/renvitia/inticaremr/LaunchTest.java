/*
 * Starts the app from its launcher intent and follows the screens it opens: the guide on a first
 * run, otherwise the main screen, and the login screen when a guest taps a home tile. Each test
 * first binds the Bluetooth service and switches the recorder on, then steps through screens with
 * Host.launch and Host.follow.
 */
package com.renvitia.inticaremr;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.renvitia.inticaremr.device.InticareRecorder;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.ui.activity.GuideActivity;
import com.renvitia.inticaremr.ui.activity.main.InticareMActivity;
import com.renvitia.inticaremr.ui.activity.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The start: the app runs from the manifest's launcher through its Application, with the INTICARE
 * recorder stand-in switched on and in range; each screen reached is printed and saved as
 * target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void bluetooth() {
        // Binding comes before launch so the app's bindService connects to the created service.
        Host.bindBluetoothService();
        InticareRecorder.switchOn();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreenAsAGuest() throws Exception {
        // launch returns the welcome screen; follow shows the screen its delayed routing started.
        Activity guide = Host.follow(Host.launch());
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages count from 0, so item 3 is the last of the four.
        pager.setCurrentItem(3);
        // The button on the last page is clicked directly, without Host.tap's clickable check or
        // looper idle; follow then reads the intent it started.
        guide.findViewById(R.id.text_to_experience).performClick();
        Activity main = Host.follow(guide);
        assertEquals(InticareMActivity.class, main.getClass());
    }

    @Test
    public void laterLaunchAsAGuestOpensTheMainScreen() throws Exception {
        // Marking the first run as done routes the welcome screen past the guide.
        CacheManager.addCache("IS_FIRST", false);
        assertEquals(InticareMActivity.class, Host.follow(Host.launch()).getClass());
    }

    @Test
    public void aGuestTappingAHomeTileIsSentToLogin() throws Exception {
        CacheManager.addCache("IS_FIRST", false);
        Activity main = Host.follow(Host.launch());
        main.findViewById(R.id.ll_tohrv).performClick();
        assertEquals(LoginActivity.class, Host.follow(main).getClass());
    }
}
