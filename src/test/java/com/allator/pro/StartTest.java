package com.allator.pro;

import android.app.Activity;

import com.allator.pro.landing.NewLandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * The start: the backend stand-in, then the application class, then the launcher activity, as
 * Android would run them. Prints the screen the app reaches and saves a picture of it in
 * target/start-screen.png. Run alone with: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void aCleanInstallReachesTheLandingScreen() throws Exception {
        Device device = Device.fresh();
        device.launch();
        Activity screen = device.waitFor(NewLandingActivity.class);
        device.settle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + device.texts());
        File png = new File("target/start-screen.png");
        device.savePng(png);
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(device.texts(), device.texts().contains(screen.getString(R.string.sign_in)));
    }
}
