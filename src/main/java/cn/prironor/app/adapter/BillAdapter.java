/*
 * Renders a sectioned bill list. MySection headers fill bill_title_item with their header text.
 * Content sections unwrap a BillBean from MySection.t and fill bill_content_item with its title,
 * price and two info fields.
 */
package cn.prironor.app.adapter;

import cn.prironor.app.R;
import cn.prironor.app.bean.BillBean;
import cn.prironor.app.bean.MySection;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public class BillAdapter extends BaseSectionQuickAdapter {

    public BillAdapter(List data) {
        super(R.layout.bill_content_item, R.layout.bill_title_item, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        helper.setText(R.id.titleTv, ((MySection) item).header);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Content entries arrive wrapped in MySection, and their t payload must be a BillBean for
        // this cast to succeed.
        BillBean billBean = (BillBean) ((MySection) item).t;
        helper.setText(R.id.titleTv, billBean.title);
        helper.setText(R.id.timeTv, billBean.infos3);
        helper.setText(R.id.moneyTv, billBean.price);
        helper.setText(R.id.dayNameTv, billBean.infos2);
    }
}
