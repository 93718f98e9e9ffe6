package com.galratra.spreadbeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.google.gson.Gson;

import stubserver.Store;
import stubserver.StubServer;

/** What the tests and the start share: the server stand-in on this machine and the main looper. */
public final class AppTestSupport {
    /** The port of res/values/config.xml's server_url; -Dstub.port moves a run elsewhere. */
    public static final int PORT = Integer.getInteger("stub.port", 18765);
    private static StubServer server;

    private AppTestSupport() {}

    /** Starts a fresh stand-in (seed data only); call it before each test, as each test has a new application. */
    public static synchronized StubServer server() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(PORT);
        // APIs keeps one queue for the process; each test is a new application, so it gets a new one
        Field queue = APIs.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
        if (PORT != 18765) {
            Field url = GlobalVariable.class.getDeclaredField("serverUrl");
            url.setAccessible(true);
            url.set(RuntimeEnvironment.getApplication(), server.baseUrl());
        }
        return server;
    }

    /** Stores a new user in the stand-in, bound to a new token, and logs the app in as that user. */
    public static Store.User loginAs(String nick) {
        Store.User user;
        String token;
        synchronized (server.store) {
            user = server.store.newUser(nick);
            token = "token" + server.store.nextId();
            server.store.sessions.put(token, user.uid);
        }
        Gson gson = new Gson();
        LoginDataBean data = gson.fromJson("{\"token\":\"" + token + "\",\"login\":true,\"user_info\":"
                + gson.toJson(user) + "}", LoginDataBean.class);
        ((GlobalVariable) RuntimeEnvironment.getApplication()).setLoginData(data);
        return user;
    }

    /** Runs the main looper (advancing its clock) until the condition holds or 10 s pass. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the splash screen until it starts the next activity, and returns that intent. */
    public static Intent runSplash() {
        final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
