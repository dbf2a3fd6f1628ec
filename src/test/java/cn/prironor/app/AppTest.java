package cn.prironor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;
import cn.prironor.app.utils.SpUserInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Base of the job tests: the replacement server on loopback, the app pointed at it, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Server server;

    /** The server once; per test no user and a fresh EventBus (screens of earlier tests stay registered). */
    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
        server.down(false);
        SpUserInfo.clearUserInfo();
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void settle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps at a person's pace: xUtils drops a click that comes within 300 ms (wall clock) of the last one. */
    protected static void tap(View root, int id) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        click(root, id);
    }

    protected static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /** Runs the main looper for this much of its clock. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sends an action through the app's RetrofitHelper (POST when form is given); any answer (normal, error, login) comes back. */
    protected static String call(String action, Map<String, Object> form) {
        final String[] r = new String[1];
        HttpCallback cb = new HttpCallback() {
            public void onSuccess(String json) { r[0] = json; }
            public void onError(Throwable e) { r[0] = "" + e.getMessage(); }
            public void login(String json) { r[0] = json; }
            public void bindPhone(String json) { r[0] = json; }
        };
        if (form == null) RetrofitHelper.getInstance().getRequest(action, cb);
        else RetrofitHelper.getInstance().post(action, form, cb);
        waitFor(() -> r[0] != null);
        return r[0];
    }

    /** Counts the adapter's notifyDataSetChanged calls from now on. */
    protected static int[] watch(RecyclerView.Adapter<?> a) {
        final int[] n = new int[1];
        a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                n[0]++;
            }
        });
        return n;
    }

    /** True while the layout's refresh or load-more is unfinished. */
    protected static boolean busy(SmartRefreshLayout r) throws Exception {
        for (String state : new String[]{"refreshing", "loading"}) {
            Field f = SmartRefreshLayout.class.getDeclaredField(state);
            f.setAccessible(true);
            if (f.getBoolean(r)) return true;
        }
        return false;
    }

    /** Text of the latest toast; ToastUtils toasts carry it in a TextView of their own view. */
    protected static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (ShadowToast.getTextOfLatestToast() == null && t != null && t.getView() instanceof android.view.ViewGroup)
            return String.valueOf(((android.widget.TextView) ((android.view.ViewGroup) t.getView()).getChildAt(0)).getText());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in as LoginActivity does: sms_send_code, login_fast_sms with the sent code, SpUserInfo.saveUserInfo. */
    protected static void loginAs(String phone) {
        final Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        final boolean[] done = new boolean[1];
        HttpCallback cb = new HttpCallback() {
            public void onSuccess(String json) {
                try {
                    if (map.containsKey("code")) SpUserInfo.saveUserInfo(new JSONObject(json));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                done[0] = true;
            }
            public void onError(Throwable e) {}
            public void login(String json) {}
            public void bindPhone(String json) {}
        };
        RetrofitHelper.getInstance().post("sms_send_code", map, cb);
        waitFor(() -> done[0]);
        done[0] = false;
        map.put("code", server.lastCode(phone));
        RetrofitHelper.getInstance().post("login_fast_sms", map, cb);
        waitFor(() -> done[0]);
    }
}
