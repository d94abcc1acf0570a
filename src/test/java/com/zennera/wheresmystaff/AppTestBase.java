package com.zennera.wheresmystaff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.zennera.wheresmystaff.core.AppChecks;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.preferences.PropertyPreference;
import com.zennera.wheresmystaff.lib_zennera.core.AppCore;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.storage.db.GeoDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in company server (one port for the whole run, since the
 * app reads the server URLs once) and fresh app singletons, as a new process would have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void freshServerAndApp() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("wms.api.url", server.apiUrl());
            System.setProperty("wms.connector.url", server.connectorUrl());
        } else {
            int port = server.port();
            server.stop();
            server = StubServer.start(port);
        }
        Class<?>[] singletons = {EmployeeServiceFactory.class, AppService.class, AppChecks.class, Preferences.class,
                PropertyPreference.class, GeoDatabase.class, Logger.class, HttpClient.class, AppCore.class};
        for (Class<?> c : singletons) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    /** Signs in through AppService, as the sign-in screen does, and waits for the whole reply. */
    protected static AppService signIn(String code) throws Exception {
        EmployeeServiceFactory.init(org.robolectric.RuntimeEnvironment.getApplication());
        final AppService service = EmployeeServiceFactory.getInstance().getService();
        final boolean[] done = {false};
        service.responseCallbacks.signInResult = r -> done[0] = true;
        service.signIn(code);
        waitFor("sign-in of " + code, () -> done[0]);
        service.responseCallbacks.signInResult = null;
        return service;
    }

    /** Runs the main looper until the condition holds, while background threads and the server work. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }
}
