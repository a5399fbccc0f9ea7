/*
 * Sends game analytics reports from an Android activity to an HTTP statistics service: device
 * activation, server choice, role creation and level-up, login and logout, and a periodic online
 * heartbeat. initSDK must run first, because it stores the Activity and builds the Handler that
 * each report's async task is given. Each report builds a HashMap of short keys, signs it with
 * getSign using the same timestamp as its "ts" entry, and executes a task. Player, server and role
 * values live in static fields that setRole and setServer fill and later reports read, so setRole
 * must come before setServer for role name and level to be included. After setServer, a one-second
 * Timer posts message 3 to the Handler, which counts down checkTimerNum and sends a heartbeat
 * every 300 ticks.
 */
package com.dorrezo.anysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

import com.dorrezo.anysdk.statistic.CMHeartBeatStatisticsAsyncTask;
import com.dorrezo.anysdk.statistic.CMOtherDataStatisticsAsyncTask;
import com.dorrezo.changmeng.R;
import com.dorrezo.tool.CMCallbackListener;
import com.dorrezo.tool.CMSharedPrefManager;
import com.dorrezo.tool.CMTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CMDataStatisticsImp {
	public static final String TAG = "CMLibPluginAndroid";
	/**
	 * Shared instance created lazily by getInstance; the public constructor does not set it, so
	 * other instances can exist, but all of them share the static fields.
	 */
	public static CMDataStatisticsImp instance = null;

	// 全局统计用变量
	protected static Activity cmContext = null;
	protected CMCallbackListener listener = null;
	protected static boolean isCMInit = false;	// 是否init过，false表示没init过
	public static boolean isCMLogin = false;	// 是否登录成功过(统计时是否需要处理登录参数)，false表示没登录成功过
	protected static boolean isCMPaying = false;	// 是否正在支付中，false表示没有在支付过程中
	protected static boolean isCMShowFloat = false;	// 是否显示悬浮窗，false表示不显示悬浮窗
	protected static String cmUserId = null;	// 当前登录的用户ID
	protected static String cmUserName = null;	// 当前登录的用户昵称
	protected static String cmServerId = null;	// 当前所属的区服ID
	protected static String cmServerName = null;	// 当前所属区服名称
	protected static String cmRoleId = null;	// 当前所属的角色ID
	protected static String cmRoleName = null;	// 当前所属的角色名称
	protected static String cmRoleLevel = null;	// 当前角色所属等级
	protected static String cmSessionId = null;	// 当前登录到后台的user session ID(用于支付的user session ID)

	/**
	 * The order fields below are per-instance and are overwritten on every pay call, unlike the
	 * static player fields above.
	 */
	protected String cpOrderId = null;	// 商户传递的订单号
	protected String cpUserInfo = null;	// CP自定义透传参数
	protected String orderAmount = null;	// 订单金额
	protected String price = null;	// 价格
	protected String productId = null;	// 商品ID
	protected String productSubject = null;	// 商品名称
	protected String productBody = null;	// 商品描述
	protected String productUnit = null;	// 商品单位
	protected String gameName = null;	// 游戏名称
	protected String currencyName = null;	// 货币名称
	protected String ratio = null;	// 比例，如：RMB和currencyName之间的比例
	protected String roleBalance = null;	// 用户自己游戏账号中当前拥有的货币数

	/**
	 * Sent as "ssid" with each heartbeat; empty until the first heartbeatRecord, then kept in step
	 * with the ID saved in shared preferences.
	 */
	private static String heartBeatSession = "";	// 心跳中的session
	/**
	 * Sent as "if"; it changes to "0" only when the Handler receives message 2.
	 */
	protected static String isFirstHeartBeat = "1";	// 是否为第一次心跳(默认1表示第一次)

	protected String extraInfo = null;	// 透传字段

	/**
	 * Countdown of one-second ticks before the next heartbeat. It is static and startTimer does
	 * not reset it, so a restarted timer resumes the remaining count.
	 */
	private static int checkTimerNum = 300;
	private static boolean isDeviceActive = false;	// 设备是否激活，true表示已经激活

	/**
	 * The timer and its task are created together in startTimer and released together in
	 * stopTimer.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Created in initSDK and passed to every async task; a report made before initSDK gives its
	 * task a null Handler.
	 */
	private static Handler cmHandler;

	/**
	 * Set only when addSplashByCM(true) runs.
	 */
	private Dialog startDialog = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static CMDataStatisticsImp getInstance() {
		if (instance == null)
			instance = new CMDataStatisticsImp();
		return instance;
	}

	public CMDataStatisticsImp() {

	}

	public void isDebug(boolean myIsDebug) {
		if (myIsDebug) {
			CMTool.CmDebug(true);
		} else {
			CMTool.CmDebug(false);
		}
	}
	
	// 初始化
	@SuppressLint("HandlerLeak")
	public void initSDK(Activity myAcitivity, CMCallbackListener mylistener) {
		// 保存数据
		cmContext = myAcitivity;
		listener = mylistener;

		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------渠道初始化----------");
		
		// 闪屏(此处不自己添加)
		addSplashByCM(false);

		// 获取本地handler，处理统计的反馈
		cmHandler = new Handler() {
			// The Handler is built with no Looper argument, so it runs on the thread that called
			// initSDK. Message 1 carries a Boolean activation result, which is persisted only when
			// true, so a false reply never clears a stored activation. Message 2 marks the first
			// heartbeat as done. Message 3 is a timer tick.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					isDeviceActive = (Boolean) msg.obj;
					if (isDeviceActive) {
						CMSharedPrefManager.setIsDeviceActive(cmContext,
								isDeviceActive);
					}
					break;
				case 2:
					isFirstHeartBeat = "0"; // 之后的心跳不再是第一次
					break;
				case 3:
					startHeartBeatAgain();
					break;
				default:
					break;
				}
			}
		};

		// 设备激活
		if (!CMSharedPrefManager.getIsDeviceActive(cmContext)) {
			// Sent only while shared preferences report the device as inactive. Because the flag
			// is saved only when message 1 later reports true, a negative or missing reply leads
			// to another attempt on the next initSDK.
			String gameActivetimestamp = String.valueOf(CMTool
					.currentTimeStampSec());
			HashMap<String, String> activeParams = new HashMap<String, String>();
			activeParams.put("g", "YOUR_GAME_ID");
			activeParams.put("ts", gameActivetimestamp);
			activeParams.put("u", CMTool.getDeviceUdid(cmContext));
			activeParams.put("uc", "bd");
			// The sign is computed from the same seconds string put under "ts", so both describe
			// one moment.
			activeParams.put("s", getSign(gameActivetimestamp));
			CMOtherDataStatisticsAsyncTask udidActiveTask = new CMOtherDataStatisticsAsyncTask(
					"http://data.stats.example/workerSDK/udidActive", cmHandler);
			udidActiveTask.execute(activeParams);

			// Logged as soon as the task is started, before any reply arrives.
			CMTool.CmLog(TAG, "设备激活成功");
		} else {
			CMTool.CmLog(TAG, "设备已经激活");
		}

	}

	// 登录
	public void login() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------渠道登录----------");
		
	}

	// 注销
	public void logout() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------渠道登出----------");
		// Posts to the same endpoint as the login report in setServer, told apart by "lt" "2"
		// instead of "1"; server, user and role values are whatever earlier calls stored.
		String timestamp = String.valueOf(CMTool.currentTimeStampSec());
		HashMap<String, String> gameLogOutParams = new HashMap<String, String>();
		gameLogOutParams.put("g", "YOUR_GAME_ID");
		gameLogOutParams.put("ts", timestamp);
		gameLogOutParams.put("sid", cmServerId);
		gameLogOutParams.put("su", cmUserId);
		gameLogOutParams.put("u", CMTool.getDeviceUdid(cmContext));
		gameLogOutParams.put("uc", "bd");
		gameLogOutParams.put("rn", cmRoleName);
		gameLogOutParams.put("rl", cmRoleLevel);
		gameLogOutParams.put("lt", "2");
		gameLogOutParams.put("s", getSign(timestamp));
		CMOtherDataStatisticsAsyncTask gameLogoutTask = new CMOtherDataStatisticsAsyncTask(
				"http://data.stats.example/workerSDK/userLogin", cmHandler);
		gameLogoutTask.execute(gameLogOutParams);
		
		CMTool.CmLog(TAG, "游戏登出统计成功");
	}

	// 切换帐号
	public void switchAccount() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------渠道切换账号----------");
	}

	// 支付
	public void pay(Map<String, String> payInfoParams) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------渠道支付----------");
		
		// Only copies each order field through CMTool.safeObtain and logs them; no request is sent
		// from this method.
		cpOrderId = CMTool.safeObtain(payInfoParams.get("cpOrderId"));
		cpUserInfo = CMTool.safeObtain(payInfoParams.get("cpUserInfo"));
		orderAmount = CMTool.safeObtain(payInfoParams.get("orderAmount"));
		price = CMTool.safeObtain(payInfoParams.get("price"));
		productId = CMTool.safeObtain(payInfoParams.get("productId"));
		productSubject = CMTool.safeObtain(payInfoParams.get("productSubject"));
		productBody = CMTool.safeObtain(payInfoParams.get("productBody"));
		productUnit = CMTool.safeObtain(payInfoParams.get("productUnit"));
		gameName = CMTool.safeObtain(payInfoParams.get("gameName"));
		currencyName = CMTool.safeObtain(payInfoParams.get("currencyName"));
		ratio = CMTool.safeObtain(payInfoParams.get("ratio"));
		roleBalance = CMTool.safeObtain(payInfoParams.get("roleBalance"));
		extraInfo = CMTool.safeObtain(payInfoParams.get("extraInfo"));

		CMTool.CmLog(TAG, "支付参数：" + cpOrderId + "/" + cpUserInfo + "/"
				+ orderAmount + "/" + price + "/" + productId + "/"
				+ productSubject + "/" + productBody + "/" + productUnit + "/"
				+ gameName + "/" + currencyName + "/" + ratio + "/"
				+ roleBalance + "/" + extraInfo);

	}

	// 选服记录
	public void setServer(Map<String, String> serverInfoParams) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------区服统计----------");
		
		// Taken straight from the map without safeObtain, then kept for every later report and
		// heartbeat.
		cmServerId = serverInfoParams.get("serverId");
		cmServerName = serverInfoParams.get("serverName");

		CMTool.CmLog(TAG, "区服统计参数：" + cmServerId + "/" + cmServerName);

		// 区服统计
		String gameServertimestamp = String.valueOf(CMTool.currentTimeStampSec());
		HashMap<String, String> gameServerParams = new HashMap<String, String>();
		gameServerParams.put("g", "YOUR_GAME_ID");
		gameServerParams.put("ts", gameServertimestamp);
		gameServerParams.put("sid", cmServerId);
		gameServerParams.put("sn", cmServerName);
		gameServerParams.put("s", getSign(gameServertimestamp));
		CMOtherDataStatisticsAsyncTask gameServerTask = new CMOtherDataStatisticsAsyncTask(
				"http://data.stats.example/workerSDK/gameServer", cmHandler);
		gameServerTask.execute(gameServerParams);
		
		CMTool.CmLog(TAG, "区服统计成功");

		// 角色统计
		String gameRolestimestamp = String.valueOf(CMTool.currentTimeStampSec());
		HashMap<String, String> gameRoleParams = new HashMap<String, String>();
		gameRoleParams.put("g", "YOUR_GAME_ID");
		gameRoleParams.put("ts", gameRolestimestamp);
		gameRoleParams.put("sid", cmServerId);
		gameRoleParams.put("su", cmUserId);
		gameRoleParams.put("u", CMTool.getDeviceUdid(cmContext));
		gameRoleParams.put("uc", "bd");
		gameRoleParams.put("rn", cmRoleName);
		gameRoleParams.put("s", getSign(gameRolestimestamp));
		// A level above 1 means the role is past creation, so the role report is skipped and level
		// changes are left to setRole. A null, empty, "0" or "1" level sends it: for example "1"
		// sends it, while "12" skips it.
		if (cmRoleLevel != null && !cmRoleLevel.equals("")	&& Integer.valueOf(cmRoleLevel) > 1) {
			CMTool.CmLog(TAG, "此处不进行升级统计");
		} else {
			CMOtherDataStatisticsAsyncTask gameRoleTask = new CMOtherDataStatisticsAsyncTask(
					"http://data.stats.example/workerSDK/userRole", cmHandler);
			gameRoleTask.execute(gameRoleParams);

			CMTool.CmLog(TAG, "角色激活成功");
		}

		// 游戏登录统计
		String gameLogintimestamp = String.valueOf(CMTool.currentTimeStampSec());
		HashMap<String, String> gameLoginParams = new HashMap<String, String>();
		gameLoginParams.put("g", "YOUR_GAME_ID");
		gameLoginParams.put("ts", gameLogintimestamp);
		gameLoginParams.put("sid", cmServerId);
		gameLoginParams.put("su", cmUserId);
		gameLoginParams.put("u", CMTool.getDeviceUdid(cmContext));
		gameLoginParams.put("uc", "bd");
		gameLoginParams.put("rn", cmRoleName);
		// "lt" "1" separates this login from the logout report, which uses the same endpoint.
		gameLoginParams.put("lt", "1");
		gameLoginParams.put("rl", cmRoleLevel);
		gameLoginParams.put("s", getSign(gameLogintimestamp));
		CMOtherDataStatisticsAsyncTask gameLoginTask = new CMOtherDataStatisticsAsyncTask(
				"http://data.stats.example/workerSDK/userLogin", cmHandler);
		gameLoginTask.execute(gameLoginParams);

		CMTool.CmLog(TAG, "游戏登录统计成功");

		// 游戏心跳统计
		heartBeatRecord();
		
		// 开启计时器
		startTimer();
		
	}

	// 角色升级统计
	public void setRole(Map<String, String> roleInfoParams) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------角色统计----------");
		
		// The role fields are stored even when no report follows, so later setServer calls and
		// heartbeats use them.
		cmRoleId = roleInfoParams.get("roleId");
		cmRoleName = roleInfoParams.get("roleName");
		cmRoleLevel = roleInfoParams.get("roleLevel");

		CMTool.CmLog(TAG, "角色统计参数：" + cmRoleId + "/" + cmRoleName + "/"
				+ cmRoleLevel + "/" + cmServerId);

		// Reports only when a server id is known and the level is above 1; otherwise the method
		// just stores the fields. Example: level "5" with a server set sends roleLevel with "rl"
		// "5", and level "1" sends nothing.
		if (cmServerId != null && !cmServerId.equals("")) {
			String roleLeveltimestamp = String.valueOf(CMTool.currentTimeStampSec());
			HashMap<String, String> gameRoleParams = new HashMap<String, String>();
			gameRoleParams.put("g", "YOUR_GAME_ID");
			gameRoleParams.put("ts", roleLeveltimestamp);
			gameRoleParams.put("sid", cmServerId);
			gameRoleParams.put("su", cmUserId);
			gameRoleParams.put("u", CMTool.getDeviceUdid(cmContext));
			gameRoleParams.put("uc", "bd");
			gameRoleParams.put("rn", cmRoleName);
			gameRoleParams.put("s", getSign(roleLeveltimestamp));
			if (cmRoleLevel != null && !cmRoleLevel.equals("") && Integer.valueOf(cmRoleLevel) > 1) {
				// "rl" is added after the sign, which depends only on the timestamp, so the order
				// of these puts does not change the sign.
				gameRoleParams.put("rl", cmRoleLevel);
				CMOtherDataStatisticsAsyncTask gameRoleUpgradeTask = new CMOtherDataStatisticsAsyncTask(
						"http://data.stats.example/workerSDK/roleLevel", cmHandler);
				gameRoleUpgradeTask.execute(gameRoleParams);

				CMTool.CmLog(TAG, "角色升级成功");
			}
		}

	}

	// 进入论坛
	public void openForum() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------论坛----------");
	}

	// 打开个人中心
	public void enterUserCenter() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------个人中心----------");
	}

	// 退出sdk
	public void exitGame() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------退出SDK----------");
	}

	// sdk版本号
	public String SDKVersion() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------SDKVersion----------");
		// A fixed string, not read from any build setting.
		return "1.0.0";
	}

	// 防沉迷
	public void antiAddictionQuery() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------防沉迷----------");
	}

	// 实名注册
	public void realNameRegister() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------实名注册----------");
	}

	// 生命周期onStart
	public void onStart() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onStart----------");
	}

	// 生命周期onRestart
	public void onRestart() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onRestart----------");
	}

	// 生命周期onPause
	public void onPause() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onPause----------");
	}

	// 生命周期onResume
	public void onResume() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onResume----------");
	}

	// 生命周期onStop
	public void onStop() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onStop----------");
	}

	// 生命周期onDestory
	public void onDestory() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onDestory----------");
	}

	// 生命周期finish
	public void finish() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------finish----------");
	}

	// onNewIntent
	public void onNewIntent(Intent intent) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onNewIntent----------");
	}

	// onAttachedToWindow
	public void onAttachedToWindow() {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onAttachedToWindow----------");
	}

	// onActivityResult
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onActivityResult----------");
	}

	// onConfigurationChanged
	public void onConfigurationChanged(Configuration newConfig) {
		CMTool.CmLog(TAG, "\n");
		CMTool.CmLog(TAG, "----------onConfigurationChanged----------");
	}

	// 添加闪屏
	private void addSplashByCM(boolean add) {
		// initSDK passes false, so this only logs. With true it builds a full-screen,
		// non-cancelable dialog from cmContext, sized to the display's pixel width and height, so
		// it needs the Activity stored by initSDK.
		if (add) {
			DisplayMetrics metric = new DisplayMetrics();
			cmContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// 创建一个全屏样式的Dialog
			startDialog = new Dialog(cmContext, R.style.FullScreen);
			// 设置它没有标题
			startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置闪屏布局
			startDialog.setContentView(R.layout.cm_splash);
			startDialog.setCancelable(false);
			// 设置窗口的大小
			startDialog.getWindow().setLayout(metric.widthPixels, metric.heightPixels);
			startDialog.show();

		} else {
			CMTool.CmLog(TAG, "不自己添加闪屏");
		}

	}

	// 游戏心跳统计
	private void heartBeatRecord() {
		// The current session is reused only while it matches the ID saved in preferences. When
		// the static field is empty (as at each process start) or differs from the saved ID, a new
		// serial number replaces it and is saved back, so the next heartbeat matches.
		String tSessionID = CMSharedPrefManager.getSessionID(cmContext);
		if (heartBeatSession.equals("") || !tSessionID.equals(heartBeatSession)) {
			heartBeatSession = CMTool.getSerialNo();
		}
		CMSharedPrefManager.saveSessionID(cmContext, heartBeatSession);
		String timestamp = String.valueOf(CMTool.currentTimeStampSec());
		HashMap<String, String> gameLoginParams = new HashMap<String, String>();
		gameLoginParams.put("g", "YOUR_GAME_ID");
		gameLoginParams.put("ts", timestamp);
		gameLoginParams.put("sid", cmServerId);
		gameLoginParams.put("su", cmUserId);
		gameLoginParams.put("u", CMTool.getDeviceUdid(cmContext));
		gameLoginParams.put("uc", "bd");
		gameLoginParams.put("rn", cmRoleName);
		gameLoginParams.put("rl", cmRoleLevel);
		// "1" until message 2 arrives, then "0" for later heartbeats in this process.
		gameLoginParams.put("if", isFirstHeartBeat);
		gameLoginParams.put("ssid", heartBeatSession);
		gameLoginParams.put("s", getSign(timestamp));
		// The heartbeat uses its own task type, unlike the other reports.
		CMHeartBeatStatisticsAsyncTask gameHeartBeatTask = new CMHeartBeatStatisticsAsyncTask(
				"http://data.stats.example/workerSDK/gameOnline", cmHandler);
		gameHeartBeatTask.execute(gameLoginParams);
		CMTool.CmLog(TAG, "心跳统计成功");

	}

	// 开启计时器，每秒计数一次，计满300次上传一次心跳
	public void startTimer() {
		// Cancels any running timer first so repeated setServer calls never leave two timers
		// ticking. After stopTimer both fields are null, so the checks below always build fresh
		// objects, which is needed because a cancelled TimerTask cannot be scheduled again.
		stopTimer();
		if (timer == null) {
			// A daemon timer, so its thread does not keep the process alive.
			timer = new Timer(true);
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's own thread; posting message 3 moves the count and any
					// heartbeat onto the Handler's thread.
					cmHandler.sendEmptyMessage(3);
				}
			};
		}
		timer.schedule(timerTask, 1000, 1000); // 延时1000ms后执行，1000ms重复执行一次

	}

	// 停止计时器
	public void stopTimer() {

		// Cancels and clears both fields so startTimer can rebuild them; does nothing when already
		// stopped.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

	}

	// 计时器检查
	public void startHeartBeatAgain() {
		// Called once per tick. It sends a heartbeat when the count reaches zero, then restarts it
		// at 300. Example: from 300, ticks 1 through 299 only log and tick 300 sends.
		checkTimerNum--;
		if (checkTimerNum == 0) {
			heartBeatRecord();
			checkTimerNum = 300;
		} else {
			CMTool.CmLog(TAG, "暂不发送，计数中...");
		}

	}

	// 添加sign
	@SuppressLint("DefaultLocale")
	private String getSign(String timeStamp) {
		String sign = "";
		// Joins fixed pieces and the timestamp with "%", then lowercases the MD5 text, so the
		// result depends only on timeStamp and two reports in the same second get the same sign.
		String string = "cm%YOUR_GAME_ID%YOUR_SIGN_KEY%" + timeStamp
				+ "%cm";
		sign = CMTool.MD5(string).toLowerCase();
		return sign;
	}


}
