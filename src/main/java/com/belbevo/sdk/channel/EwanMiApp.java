/*
 * Application subclass that starts the Xiaomi game SDK when the process starts. It builds the app
 * info from manifest meta-data values and passes an init listener whose callbacks do nothing.
 */
package com.belbevo.sdk.channel;

import android.app.Application;

import com.xiaomi.game.plugin.stat.MiGamePluginStat;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.List;

/**
 * 小米MI Application
 */
public class EwanMiApp extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		String orientation = ManifestInfo.getMetaValue(this,"EWAN_SUPERSDK_SCREENORIENTATION");
		// Every letter a is removed and the result is trimmed before use as the id; the key on the
		// next line is read the same way.
		String miID = ManifestInfo.getMetaValue(this, "EW_MIID").replace("a","").trim();
		String miKey = ManifestInfo.getMetaValue(this, "EW_MIKEY").replace("a","").trim();
		// 创建MiAppInfo实例
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(miID);
		appInfo.setAppKey(miKey);

		// 关闭初始化环境检查
		MiGamePluginStat.setCheckInitEnv(false);

		// Only the exact value landscape selects horizontal; anything else, including a different
		// letter case, selects vertical.
		if(orientation.equals("landscape")) {
			appInfo.setOrientation(ScreenOrientation.horizontal);
		}else {
			appInfo.setOrientation(ScreenOrientation.vertical);
		}
		// 关闭SDK元素检查
		MiCommplatform.setCheckSDKElements(false);
		MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
			
			@Override
			public void onMiSplashEnd() {
			}
			
			@Override
			public void finishInitProcess(List<String> list, int code) {
			}
		});
	}
}
