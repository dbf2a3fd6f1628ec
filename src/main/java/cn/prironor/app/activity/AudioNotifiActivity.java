/*
 * Forwards an audio tap. With an "id" extra it builds an "audio" MessageEvent carrying that id,
 * finishes at once, and posts the event on EventBus from onDestroy.
 */
package cn.prironor.app.activity;

import cn.prironor.app.R;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AudioNotifiActivity extends BaseActivity {
    private MessageEvent event;

    @Override
    public int initLayout() {
        return R.layout.def_ui_item;
    }

    @Override
    protected void initView() {
        super.initView();
        String id = getIntent().getStringExtra("id");
        // Without an id the screen stays open on the plain layout and posts nothing.
        if (id != null) {
            event = new MessageEvent();
            event.setMessage("audio");
            event.id = id;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted once gone, when the screen below has started again and subscribes.
        if (event != null) EventBus.getDefault().post(event);
    }

}
