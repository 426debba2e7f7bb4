package com.draneno.konnect;

import com.draneno.classfile.NewDeviceData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import server.StubServer;

/**
 * Runs each test against a fresh server stand-in, with the app's lists as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class WithServer {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("konnect.host", "http://127.0.0.1:" + server.getPort());
        AppManager.setPath();
        AppManager.news_list = new ArrayList<>();
        AppManager.device_list = new ArrayList<>();
        AppManager.subscription_list = new ArrayList<>();
        AppManager.product_list = new ArrayList<>();
        AppManager.used_package = new ArrayList<>();
        AppManager.activated_package = new ArrayList<>();
        AppManager.config_files = new ArrayList<>();
        AppManager.purchase_record = new ArrayList<>();
        AppManager.newDeviceData = new NewDeviceData();
        // The application of an earlier test added the tutorial clips to these static lists too.
        AppManager.videoName = new ArrayList<>(new LinkedHashSet<>(AppManager.videoName));
        AppManager.videoList = new ArrayList<>(new LinkedHashSet<>(AppManager.videoList));
    }

    /** Runs the app until the server stand-in has handled a request whose line holds the text. */
    protected void waitForRequest(final String text) {
        AppHost.waitFor(() -> {
            synchronized (server.requests) {
                for (String request : server.requests) {
                    if (request.contains(text)) return true;
                }
            }
            return false;
        });
    }

    @After
    public void stopServer() {
        AppHost.stop();
        server.stop();
    }
}
