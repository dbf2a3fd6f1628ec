/*
 * Shows a sectioned list of bills and, on tap, a dialog listing the name/value parameters of the
 * tapped entry. initData shows a loading state and calls payInfo. On success, payInfo flattens the
 * server's "list" array into paramsList: one header section per bill, followed by one section per
 * entry of that bill's min_list. It then hands that list to the adapter. The click listener reads
 * rows back from the adapter's data, so each position maps directly onto that flattened order.
 */
package cn.prironor.app.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.adapter.BillAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.BillBean;
import cn.prironor.app.bean.MySection;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.dialog.RecyclerDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class BillActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private BillAdapter mAdapter;
    /**
     * Backing list shared by the adapter constructor and payInfo; payInfo appends to it rather
     * than clearing it first.
     */
    private List<MySection> paramsList=new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setBack();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new BillAdapter(paramsList);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows carry only a title string, not a BillBean, so they are skipped
                // before the cast below.
                if (((MySection) mAdapter.getData().get(position)).isHeader) {
                    return;
                }
                // For a non-header row, the section payload is the min_list element added in
                // payInfo. It is cast back to BillBean to reach its params.
                BillBean billBean=(BillBean) ((MySection) mAdapter.getData().get(position)).t;
                RecyclerDialog dialog=new RecyclerDialog(BillActivity.this);
                // Each click builds a fresh adapter that binds a parameter's title and value into
                // the two text views of a dialog row.
                BaseQuickAdapter paramsAdapter=new BaseQuickAdapter<ParamsBean, BaseViewHolder>(R.layout.bill_dialog_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, ParamsBean item) {
                        helper.setText(R.id.titleTv,item.title);
                        helper.setText(R.id.valTv,item.value);
                    }
                };
                paramsAdapter.setNewData(billBean.params);
                dialog.recyclerView.setAdapter(paramsAdapter);
                dialog.show();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        showLoading();
        payInfo();
    }

    private void payInfo(){
        retrofitHelper.getRequest("pay_info_plus_list", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                List<BillBean> list=GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data,"list").toString(),BillBean.class);
                // Example: two bills with 3 and 1 min_list entries give six rows: header, three
                // entries, header, one entry.
                for(int i=0;i<list.size();i++){
                    paramsList.add(new MySection(true, list.get(i).title, true));
                    for(int j=0;j<list.get(i).min_list.size();j++){
                        paramsList.add(new MySection(list.get(i).min_list.get(j)));
                    }
                }

                mAdapter.setNewData(paramsList);
                showContent();
                // The empty view is shown only when the server returned no bills and the adapter
                // holds no rows at all.
                if(list.size()<=0&&mAdapter.getData().size()<=0){
                    showNoContentLyt();
                }
            }

            @Override
            public void bindPhone(String code) {
            }

            @Override
            public void login(String code) {
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_bill;
    }
}
