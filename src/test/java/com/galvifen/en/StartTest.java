package com.galvifen.en;

import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity, the privacy agreement, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        SplashScreenActivity s = AppStart.splash().get();
        System.out.println(AppStart.dump(s.getWindow().getDecorView()));
        s.findViewById(R.id.protest_bt_ok).performClick();
        ReaderActivity home = AppStart.next(s);
        System.out.println(AppStart.dump(home.getWindow().getDecorView()));
    }
}
