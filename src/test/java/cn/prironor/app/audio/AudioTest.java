package cn.prironor.app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.prironor.app.AppTest;
import cn.prironor.app.R;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.activity.VipActivity;
import cn.prironor.app.activity.VipAudioActivity;
import cn.prironor.app.utils.SpCategorInfo;

import java.time.Duration;

import org.junit.Test;

public class AudioTest extends AppTest {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void cacheCategories() {
        start(MainActivity.class, null);
        waitFor(() -> SpCategorInfo.getBeanSp("category") != null);
    }

    @Test
    public void d1_browseVipAudio() {
        cacheCategories();
        VipActivity vip = start(VipActivity.class, null);
        waitFor(() -> ((RecyclerView) vip.findViewById(R.id.audioRecyclerView)).getAdapter().getItemCount() > 0);
        click(vip.getWindow().getDecorView(), R.id.audioMore);
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipAudioActivity.class.getName(), next.getComponent().getClassName());
        VipAudioActivity a = start(VipAudioActivity.class, next);
        idle(100);
        waitFor(() -> {
            RecyclerView l = a.findViewById(R.id.recyclerView);
            return l != null && l.getAdapter().getItemCount() > 0;
        });
        RecyclerView l = a.findViewById(R.id.recyclerView);
        System.out.println("ITEMS " + l.getAdapter().getItemCount() + " " + ((TextView) l.getChildAt(0).findViewById(R.id.titleTv)).getText());
    }
}
