package com.quararex.everbox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.quararex.sdw.woa.ProductConfig;
import com.quararex.woa.GuidService;
import com.quararex.woa.LoginState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubs.Accounts;
import stubs.Billing;
import stubs.RecommendStandIn;
import stubs.SdwSignIn;
import stubs.StorageServer;
import stubs.WoaSignIn;

/**
 * Test helpers: the servers in stubs/, fresh for each test, with the app behind the sdw.woa
 * licence (ProductConfig's loaded fields set as a licence would set them), and bounded waiting on
 * the UI thread.
 */
public final class EverBoxStubs {
    private EverBoxStubs() {
    }

    public static void start() throws Exception {
        // What an earlier test left on the AsyncTask queue ends first: a new process starts with none.
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        idle.await(30, TimeUnit.SECONDS);
        StorageServer.start();
        SdwSignIn.start();
        Billing.start();
        WoaSignIn.start();
        RecommendStandIn.start();
        StorageServer.reset();
        SdwSignIn.reset();
        Billing.reset();
        WoaSignIn.reset();
        RecommendStandIn.reset();
        Accounts.clear();
        // The woa SDK polls its server at intervals of its config; short ones keep tests fast.
        for (String wait : new String[] {"intevalFirstTry", "intevalNextTry", "intevalReadSMS"}) {
            WoaSignIn.setConfig(wait, 20L);
        }
        WoaSignIn.setConfig("timeoutMustLoginFeedback", 1000L);
        // The woa SDK's state is static: a new process starts without a login in progress.
        LoginState.activity = null;
        LoginState.mobileLogin = false;
        LoginState.sessionId = "";
        GuidService.clearGuid();
        SdwSignIn.addProduct("P10086", "PK8bytes");
        ProductConfig.productId = "P10086";
        ProductConfig.staticKey = "PK8bytes";
        ProductConfig.desEncryptId = "local";
        ProductConfig.desEncryptIdKey = "LocalKey";
    }

    /** The record numbers ("r") that reached the usage log, oldest first. */
    public static List<String> records() {
        List<String> records = new ArrayList<>();
        for (JSONObject record : StorageServer.logRecords()) {
            records.add(record.optString("r"));
        }
        return records;
    }

    /** Runs the UI thread until the condition holds, for 10 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
