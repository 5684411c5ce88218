/*
 * Splash screen that checks for a bundle update before opening ReactMainActivity. onCreate
 * registers a receiver for update-result broadcasts, hashes the current bundle and starts a worker
 * thread that posts the server's answer to the main-thread handler. Message 1 (error or no patch)
 * opens React at once. Message 0 either rolls back or branches on the web object's update type:
 * continue, update in the foreground, update in the background, or ask the user. The infoObj field
 * is written by the worker and later read by the handler and the receiver. The receiver handles
 * the update's outcome and then unregisters itself.
 */
package talnonix.com.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.velrezo.modules.update.MD5Util;
import cn.velrezo.modules.update.PlatformSetting;
import cn.velrezo.modules.update.UpdateContext;

import com.yundu.YaLiMaino2797oApp.R;

import talnonix.com.commonutil.CommonUtil;

import util.HttpClientUtil;
import util.InfoObj;
import util.UpdateSharedPreferences;

public class YLWelcomeActivity extends Activity
{
	/**
	 * Used by the code shown only in this declaration.
	 */
	private static final int ANIMATION_TIME = 3500;
	/**
	 * Prefixed to CommonUtil.appId to form the appWebId sent to the server.
	 */
	private String BundleType = "2";
	private InfoObj infoObj=new InfoObj();
	private RelativeLayout updateProgre;
	private UpdateSharedPreferences sp;
	private UpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		updateProgre = findViewById(R.id.updateProgre);
		// An alpha of 180 out of 255 leaves the progress overlay about 71% opaque.
		updateProgre.getBackground().setAlpha(180);

		//注册广播
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.update");
		// The receiver is registered before the request starts, so a result broadcast sent by
		// UpdateContext cannot arrive before there is a listener.
		registerReceiver(updateReceiver, filter);

		sp = new UpdateSharedPreferences(this);
		String md5 = "";
		// If this is not the first run and getFirstTimeOK is false, md5 stays "" and that empty
		// value is sent to the server.
		if (sp.getFirstTime()) {
			md5 = MD5Util.getMD5Checksum(this, true);
		} else if (!sp.getFirstTime() && sp.getFirstTimeOK()) {
			md5 = MD5Util.getMD5Checksum(this, false);
		}

		loadCodePushData(BundleType + CommonUtil.appId, md5);
	}

	private void loadCodePushData(String appWebId,String md5){
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				HttpClientUtil client=new HttpClientUtil();
				// Runs off the main thread because the HTTP call blocks; the result is stored in
				// the field that the handler and receiver read later.
				infoObj= client.getInfo(PlatformSetting.InfoUrl,appWebId,md5);
				if(infoObj.getError()){
					handler.obtainMessage(1).sendToTarget();
					return;
				}
				// A response without a patch object is treated like a failure and goes straight to
				// the React screen.
				if(infoObj.getPatchObj()==null){
					handler.obtainMessage(1).sendToTarget();
					return;
				}

				// The handler ignores msg.obj and reads the infoObj field, which has already been
				// assigned at this point.
				handler.obtainMessage(0,infoObj).sendToTarget();
			}
		};
		thread.start();
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0://成功
					// When getNewBundleType is false and a bundle path is stored, Rollback runs
					// and the update type is not consulted.
					if (!sp.getNewBundleType()&&!sp.getBundlePath().equals("")) {
						UpdateContext up = new UpdateContext();
						up.Rollback(YLWelcomeActivity.this, true);
					}else {
						// An update type matching none of the four constants starts no activity,
						// so the splash stays on screen.
						switch (infoObj.getWebObj().getUpdateType()){
							case PlatformSetting.CodePushTypeClose:
								IntentReact();
								break;
							case PlatformSetting.CodePushTypeFront:
								UpdateContext up=new UpdateContext();
								up.setData(infoObj);
								up.checkUpdate(YLWelcomeActivity.this);
								break;
							// The background case starts the update and opens React immediately;
							// the receiver assigns no action for this type.
							case PlatformSetting.CodePushTypeBg:
								UpdateContext upb=new UpdateContext();
								upb.setData(infoObj);
								upb.checkUpdate(YLWelcomeActivity.this);
								IntentReact();
								break;
							case PlatformSetting.CodePushTypeWarm:
								UPshowDialog(infoObj);
								break;
						}
					}
					break;
				case 1://失败
					IntentReact();
					break;
				default:
					break;
			}
		}
	};

	   public void IntentReact(){
		 Intent intent = new Intent();
		 intent.setClass(YLWelcomeActivity.this, ReactMainActivity.class);
		startActivity(intent);
	}

	/**
	 * 查找启动页加载图片
	 **/
	private void startImageAnim()
	{
		ImageView mainLoadingView = findViewById(R.id.welcome_main_loading_img);
	}

	/**
	 * 销毁时注销广播
	 **/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The receiver may have already unregistered itself and cleared this field; unregistering
		// twice would throw IllegalArgumentException.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);  //解除注册广播
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch, so the user must choose. Confirming
	 * shows the progress overlay and starts the update, whose result arrives through
	 * UpdateReceiver. Cancel opens React without updating.
	 */
	public void UPshowDialog(final InfoObj obj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.update_prompt)).setCancelable(false).setPositiveButton(getString(R.string.update_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				updateProgre.setVisibility(View.VISIBLE);
				UpdateContext update = new UpdateContext();
				update.setData(obj);
				update.checkUpdate(YLWelcomeActivity.this);
			}
		}).setNegativeButton(getString(cn.sharesdk.onekeyshare.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				IntentReact();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Tag "0" is paired with the update_success toast and "1" with update_failed; any
			// other tag opens React directly.
			String Tag=intent.getExtras().getString("Tag");
			if(Tag.equals("0")){
				int action=-1;
				// Only the front and warm types map to an action. For any other type the action
				// stays -1, and nothing is launched here.
				switch (infoObj.getWebObj().getUpdateType()){
					case PlatformSetting.CodePushTypeFront:
						action=0;
						break;
					case PlatformSetting.CodePushTypeWarm:
						action=1;
						break;
				}
				switch (action) {
					case 0:
						IntentReact();
						break;
					case 1:
						Toast.makeText(YLWelcomeActivity.this, YLWelcomeActivity.this.getString(R.string.update_success), Toast.LENGTH_LONG).show();
						IntentReact();
						break;
					default:
						break;
				}
			}else if(Tag.equals("1")){
				int action=-1;
				switch (infoObj.getWebObj().getUpdateType()){
					case PlatformSetting.CodePushTypeFront:
						action=0;
						break;
					case PlatformSetting.CodePushTypeWarm:
						action=1;
						break;
				}

				switch (action){
					case 0:
						IntentReact();
					break;
					case 1:
						Toast.makeText(YLWelcomeActivity.this, YLWelcomeActivity.this.getString(R.string.update_failed), Toast.LENGTH_LONG).show();
						IntentReact();
						break;
					default:
						break;
				}
			}else {
				IntentReact();
			}
			// Runs for every tag. Unregistering here makes the first broadcast the only one
			// handled, and the null field tells onDestroy not to unregister again.
			updateProgre.setVisibility(View.GONE);
			if(updateReceiver!=null){
				context.unregisterReceiver(updateReceiver);
				updateReceiver = null;
			}


		}
	}
}
