/*
 * Platform implementation backed by the UCGameSDK singleton. initialize checks the network first.
 * Without it, a dialog shows two buttons handled by SettingsClickListener and ExitListener. With
 * it, the SDK is set to landscape, a non-cancellable progress dialog is shown, and initSDK starts
 * with fixed cp, game and server ids and gets the dialog through SdkInitListener. login, pay and
 * openUserCenter each pass the SDK a listener built with this instance, so results arrive through
 * those listener classes. getSid returns the SDK's value directly, and the lifecycle hooks are
 * empty.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

// UC渠道实现
public class UcSdkPlatform implements Platform {
    @Override
    public String getSid() {
        return UCGameSDK.defaultSDK().getSid();
    }

    @Override
    public void initialize(GameView gameView, GameView midlet) {
        Context context = gameView.activity;
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(gameView.activity);
            builder.setMessage("网络未连接,请设置网络");
            builder.setPositiveButton("设置", new SettingsClickListener(this));
            builder.setNegativeButton("退出", new ExitListener(this));
            builder.show();
        } else {
            UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
            final ProgressDialog progressDialog = ProgressDialog.show(gameView.activity, "", "正在努力初始化...", true);
            // Back presses cannot close the dialog, so it stays until code holding it dismisses
            // it.
            progressDialog.setCancelable(false);
            GameParamInfo gameParamInfo = new GameParamInfo();
            gameParamInfo.setCpId(26131);
            gameParamInfo.setGameId(516122);
            gameParamInfo.setServerId(2067);
            FeatureSwitch featureSwitch = new FeatureSwitch(true, true);
            gameParamInfo.setFeatureSwitch(featureSwitch);

            try {
                // A UCCallbackListenerNullException is ignored silently here and in login; only
                // pay and openUserCenter log it.
                UCGameSDK.defaultSDK().initSDK(gameView.getContext(), UCLogLevel.DEBUG, false, gameParamInfo, new SdkInitListener(this, progressDialog));
            } catch (UCCallbackListenerNullException e) {
            }
        }
    }

    @Override
    public void pay(String customInfo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        // Continuous payments are allowed, and customInfo goes to the SDK as given.
        paymentInfo.setAllowContinuousPay(true);
        paymentInfo.setCustomInfo(customInfo);
        try {
            UCGameSDK.defaultSDK().pay(GameClient.midlet.activity, paymentInfo, new PayListener(this));
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPlatformId() {
        return 10;
    }

    @Override
    public void login() {
        try {
            // Uses the midlet's context, whereas pay and openUserCenter pass its activity.
            UCGameSDK.defaultSDK().login(GameClient.midlet.getContext(), new LoginListener(this));
        } catch (UCCallbackListenerNullException e) {
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void openUserCenter() {
        try {
            // This catch takes any Exception, not only UCCallbackListenerNullException.
            UCGameSDK.defaultSDK().enterUserCenter(GameClient.midlet.activity, new UserCenterListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }
}
