/*
 * Points the React activity at the bundle UpdateContext installs, checking that fixed path; null
 * keeps the default bundle.
 */
package talnonix.com.controller;

import com.facebook.react.ReactActivity;

import java.io.File;

public class ReactMainActivity extends ReactActivity
{
	/**
	 * 有已安装的更新包时运行它，否则运行内置包
	 **/
	@Override
	protected String getJSBundleFile()
	{
		File bundle = new File(getFilesDir(), "update/new.main.jsbundle");
		return bundle.exists() ? bundle.getPath() : null;
	}
}
