/*
 * Fills address_list_item rows from AddressBean with name, phone and full address. It shows the
 * default marker only for the default address and reports taps on the edit view as child clicks.
 */
package cn.prironor.app.adapter;

import android.support.annotation.Nullable;

import cn.prironor.app.R;
import cn.prironor.app.bean.AddressBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AddressListAdapter extends BaseQuickAdapter {

    public AddressListAdapter(@Nullable List data) {
        super(R.layout.address_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        AddressBean addressBean = (AddressBean) item;
        helper.setText(R.id.nameTv, addressBean.author);
        helper.setText(R.id.numberTv, addressBean.phone);
        helper.setText(R.id.addressTv, addressBean.full_address);

        // addressLyt is shown only when defaults is exactly "1" and is hidden for any other value.
        // defaults must be non-null, since equals is called on it.
        if (addressBean.defaults.equals("1")) {
            helper.setVisible(R.id.addressLyt, true);
        }else {
            helper.setVisible(R.id.addressLyt, false);
        }

        helper.addOnClickListener(R.id.edtTv);
    }
}
