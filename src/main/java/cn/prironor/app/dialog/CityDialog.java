/*
 * Bottom sheet that places an AddressSelector view inside its frame layout and then shows itself.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.prironor.app.R;
import cn.prironor.app.address.AddressSelector;
import cn.prironor.app.bace.BaseDialog;

public class CityDialog extends BaseDialog {

    public CityDialog(Context context) {
        super(context);
    }

    /**
     * Public so callers can reach the selector; it is assigned in initView, not in the
     * constructor.
     */
    public AddressSelector selector;

    @Override
    protected int setLayout() {
        return R.layout.address_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        selector = new AddressSelector(getContext());
        frameLayout.addView(selector.getView());
        setCanceledOnTouchOutside(true);
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
        // initView ends by calling show(), so setting up the dialog also displays it; touching
        // outside closes it.
        show();
    }
}
