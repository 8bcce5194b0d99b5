package com.elnero.cloud;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs' tests' host: the backend stand-in and the router before each test, the app's requests settled and its screens closed after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() {
        AppHarness.server();
        AppHarness.routerOnThisApp();
    }

    @After
    public void settleApp() {
        AppHarness.settle();
        AppHarness.closeScreens();
    }
}
