package com.quadalia.freescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadalia.freescan.activity.AccountLoginActivity;
import com.quadalia.freescan.activity.SplashActivity;
import com.quadalia.freescan.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void firstStartGoesFromSplashThroughWelcomeToLogin() throws Exception {
        Activity splash = Start.launch();
        assertEquals(SplashActivity.class, splash.getClass());

        Activity welcome = Start.next();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertTrue(splash.isFinishing());

        welcome.findViewById(R.id.btnStart).performClick();
        assertEquals(AccountLoginActivity.class, Start.next().getClass());
        assertTrue(welcome.isFinishing());
    }
}
