/*
 * Application subclass whose onCreate stores itself in static fields for app-wide access, loads
 * the UI typeface from assets once, and sets up xUtils, the IWXAPI with its app id, and JPush.
 */
package cn.prironor.app.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import cn.prironor.app.config.Constants;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

public class App extends Application {
    public static Context mContext;
    public static IWXAPI wxApi;
    private static App instance;
    public Typeface UIFont;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and mContext can be used by everything set up after them; both
        // are null before onCreate runs.
        instance = this;
        mContext = this;
        UIFont = Typeface.createFromAsset(getAssets(), "fonts/UKIJTor.ttf");
        x.Ext.init(this);
        wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        wxApi.registerApp(Constants.WX_APP_ID);
        JPushInterface.init(this);
    }
}
