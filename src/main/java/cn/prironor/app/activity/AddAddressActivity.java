/*
 * Screen that creates an address or, when started with an "action" extra, loads, edits and deletes
 * the one named by the "id" extra. initData picks the mode: with a non-empty action it reveals the
 * delete button and fills the form from the server, otherwise the default "address_add" action
 * stays. Saving collects the text fields, the region id from the city dialog and the default
 * switch, and posts them under the current action. A successful save or delete sets
 * Constants.IS_REFRASH to true and finishes. A save also hands the server's address, id, author
 * and phone back in the result intent.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import cn.prironor.app.R;
import cn.prironor.app.address.OnAddressSelectedListener;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.AddressBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.CityDialog;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.nameEdt)
    EditText nameEdt;

    @ViewInject(R.id.numberEdt)
    EditText numberEdt;

    @ViewInject(R.id.cityTv)
    TextView cityTv;

    @ViewInject(R.id.cityEdt)
    EditText cityEdt;

    @ViewInject(R.id.cardEdt)
    EditText cardEdt;

    @ViewInject(R.id.defSwitch)
    Switch mSwitch;

    @ViewInject(R.id.delTv)
    TextView delTv;

    /**
     * Region id picked in the city dialog or loaded from the server; saving is refused while it is
     * blank.
     */
    private String cityId = "";
    /**
     * Endpoint name used when saving; the "action" extra replaces it, so the same form posts an
     * edit.
     */
    private String action = "address_add";
    /**
     * Mirror of the default switch, sent as 1 or 0; it starts true, so a new address is default
     * unless switched off.
     */
    public boolean defaults = true;
    /**
     * Id from the "id" extra, null when no such extra is given; the save request adds it only when
     * non-empty, and the view and delete requests put it in their query strings.
     */
    private String edtId = "";
    @Override
    protected void initView() {
        super.initView();
        setBack();
        // The initial state is set before the listener is attached; later setChecked calls,
        // including those in addressInfo, go through the listener and update defaults.
        mSwitch.setChecked(defaults);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                defaults = isChecked;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        String stringExtra = getIntent().getStringExtra("action");
        edtId = getIntent().getStringExtra("id");
        // Only a non-empty action switches to edit mode; otherwise the delete button keeps its
        // layout visibility and no details are loaded.
        if (stringExtra != null && !stringExtra.isEmpty()){
            action = stringExtra;
            delTv.setVisibility(View.VISIBLE);
            addressInfo();
        }
    }

    //地址详情
    private void addressInfo() {
        retrofitHelper.getRequest("address_view&id=" + edtId, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                // The "info" object is turned back into JSON text and parsed into an AddressBean
                // whose fields fill the form.
                AddressBean addressBean = GsonUtils.parseJsonWithGson(GsonUtils.get(vx, "info").toString(), AddressBean.class);
                nameEdt.setText(addressBean.author);
                numberEdt.setText(addressBean.phone);
                cardEdt.setText(addressBean.id_card);
                cityEdt.setText(addressBean.address);
                // Region names are shown from city_title_3 down to city_title_1, separated by
                // slashes.
                cityTv.setText(addressBean.city_title_3 + " / " + addressBean.city_title_2 + " / " + addressBean.city_title_1);
                if (addressBean.defaults.equals("0")){
                    mSwitch.setChecked(false);
                }else{
                    mSwitch.setChecked(true);
                }
                // Keeping the loaded city_id lets an edit be saved without choosing the region
                // again.
                cityId = addressBean.city_id;
            }
            @Override
            public void bindPhone(String vx) {}
            @Override
            public void login(String vx) {}
            @Override
            public void onError(Throwable e) {}
        });

    }

    /**
     * xUtils routes clicks on these three views here; they map to save, pick region and delete.
     */
    @Event({R.id.addTv,R.id.cityLyt,R.id.delTv})
    private void onclcik(View view){
        switch (view.getId()){
            case R.id.addTv:
                // Checks run in the order name, id card, phone, region, address text; the first
                // blank one shows its own toast and stops the save.
                if (nameEdt.getText().toString().trim().isEmpty()){
                    ToastUtils.showToast("\u062e\u06d5\u0646\u0632\u06c7\u0686\u06d5 \u0626\u0649\u0633\u0649\u0645-\u0641\u0627\u0645\u0649\u0644\u0649\u06ad\u0649\u0632\u0646\u0649 \u062a\u0648\u0644\u062f\u06c7\u0631\u06c7\u06ad");
                    return;
                }
                if (cardEdt.getText().toString().trim().isEmpty()){
                    ToastUtils.showToast("\u0643\u0649\u0645\u0644\u0649\u0643 \u0646\u0648\u0645\u06c7\u0631\u0649\u06ad\u0649\u0632\u0646\u0649 \u062a\u0648\u0644\u062f\u06c7\u0631\u06c7\u06ad");
                    return;
                }
                if (numberEdt.getText().toString().trim().isEmpty()){
                    ToastUtils.showToast("\u0626\u0627\u0644\u0627\u0642\u06d5 \u064a\u0627\u0646\u0641\u0648\u0646 \u0646\u0648\u0645\u06c7\u0631\u0649\u06ad\u0649\u0632\u0646\u0649 \u062a\u0648\u0644\u062f\u06c7\u0631\u06c7\u06ad");
                    return;
                }
                if (cityId.trim().isEmpty()){
                    ToastUtils.showToast("\u0631\u0627\u064a\u0648\u0646 \u062a\u0627\u0644\u0644\u0627\u06ad");
                    return;
                }
                if (cityEdt.getText().toString().trim().isEmpty()){
                    ToastUtils.showToast("\u062a\u06d5\u067e\u0633\u0649\u0644\u0649\u064a \u0626\u0627\u062f\u0631\u06d0\u0633\u0649\u06ad\u0649\u0632\u0646\u0649 \u062a\u0648\u0644\u062f\u06c7\u0631\u06c7\u06ad");
                    return;
                }
                addAddress();
                break;

            case R.id.cityLyt:
                // A new dialog is built on each tap; its listener writes the label and cityId and
                // then closes it.
                CityDialog cityDialog = new CityDialog(AddAddressActivity.this);
                cityDialog.selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(Province province, City city, County county, Street street) {
                        cityTv.setText(province.name + " / " + city.name + " / " + county.name);
                        // Only the county id is kept, while the label shows all three names;
                        // concatenating with "" makes it a String.
                        cityId = county.id + "";
                        cityDialog.dismiss();
                    }
                });
                break;

            case R.id.delTv:
                // Deletion runs only after the warning dialog's ok button calls delInfo.
                WarningDialog dialog = new WarningDialog(this);
                dialog.content.setText("\u0645\u06d5\u0632\u0643\u06c7\u0631 \u0626\u06c7\u0686\u06c7\u0631\u0646\u0649 \u0631\u0627\u0633\u062a\u0649\u0646\u0644\u0627 \u0626\u06c6\u0686\u06c8\u0631\u06d5\u0645\u0633\u0649\u0632\u061f");
                dialog.okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delInfo();
                    }
                });
                dialog.show();
                break;
        }
    }

    //添加地址
    private void addAddress() {
        // The loading dialog stays up until the success or error callback dismisses it.
        loadingDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("author", nameEdt.getText().toString());
        map.put("phone", numberEdt.getText().toString());
        map.put("address", cityEdt.getText().toString());
        map.put("id_card", cardEdt.getText().toString());
        map.put("city_id", cityId);
        // The boolean switch state is sent as the integer 1 or 0.
        map.put("defaults", defaults ? 1 : 0);
        // The id is attached only in edit mode, so an add request carries no id.
        if (edtId != null && !edtId.isEmpty()){
            map.put("id", edtId);
        }
        retrofitHelper.post(action, map, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                // On success the server's title is shown, the refresh flag is set, and the saved
                // address is returned to the caller with RESULT_OK before the screen closes.
                ToastUtils.showToast((String) GsonUtils.get(vx, "title"));

                //刷新地址数据
                Constants.IS_REFRASH = true;
                Intent intent = new Intent();
                // The caller receives full_address under the key "address", along with id, author
                // and phone from the response.
                intent.putExtra("address", GsonUtils.get(vx, "full_address").toString());
                intent.putExtra("id", GsonUtils.get(vx, "id").toString());
                intent.putExtra("author", GsonUtils.get(vx, "author").toString());
                intent.putExtra("phone", GsonUtils.get(vx, "phone").toString());
                setResult(RESULT_OK, intent);
                AddAddressActivity.this.finish();
                loadingDialog.dismiss();
            }
            @Override
            public void login(String vx) {
                // A login response opens the login flow through startLogin.
                startLogin();
            }
            @Override
            public void onError(Throwable e) {
                // The error message is read as a JSON body and its "title" field is shown.
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String vx) {}
        });
    }

    //删除地址信息
    private void delInfo() {
        loadingDialog.show();
        // Delete is a GET with the id in the query string; success sets the refresh flag and
        // finishes without setting a result.
        retrofitHelper.getRequest("address_dell&id=" + edtId, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                ToastUtils.showToast((String) GsonUtils.get(vx, "title"));
                //刷新地址数据
                Constants.IS_REFRASH = true;
                AddAddressActivity.this.finish();
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String vx) {}
            @Override
            public void login(String vx) {}
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Save and delete both end by calling finish, so the keyboard is hidden on those paths
        // too.
        hideKeyboard();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_add_address;
    }
}
