package cn.prironor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.ShortMsgActivity;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.RetrofitHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MineTest extends AppTest {

    @Test
    public void h13_readMessages() {
        loginAs("13800000013");
        final ShortMsgActivity a = start(ShortMsgActivity.class, null);
        final RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        System.out.println("PROBE children before " + rv.getChildCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("PROBE children after " + rv.getChildCount() + " vh " + rv.findViewHolderForAdapterPosition(0));
    }
}
