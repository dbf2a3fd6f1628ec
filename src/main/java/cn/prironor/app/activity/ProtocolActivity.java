/*
 * Displays the text from the "txt" intent extra by wrapping it in one NewsContentBean of type
 * "text" and handing that single-item list to a NewsContentAdapter in a vertical RecyclerView,
 * after setting up the back button.
 */
package cn.prironor.app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.prironor.app.R;
import cn.prironor.app.adapter.NewsContentAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.NewsContentBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ProtocolActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    public int initLayout() {
        return R.layout.protocol_item;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NewsContentAdapter adapter = new NewsContentAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        List<NewsContentBean> list = new ArrayList<>();
        // Only type and value are set; a missing extra leaves value null.
        NewsContentBean bean = new NewsContentBean();
        bean.type = "text";
        bean.value = getIntent().getStringExtra("txt");
        list.add(bean);
        adapter.setNewData(list);
    }
}
