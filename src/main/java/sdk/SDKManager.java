/*
 * Connects the Lua game code to the CMGameController SDK. Lua calls these static methods with Lua
 * function handles, and SDK calls are posted to the UI thread. Results arrive through the one
 * listener registered in initSDK, which maps each callback code to loginFinishCallback,
 * logoutFinishCallback or payCallback. Those post to the GL thread and call the handle stored by
 * startLogin or startGamePay, so results reach Lua only after initSDK has run and a handle is
 * stored. The class also passes server and role data and activity lifecycle events to the SDK.
 */
package sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorrezo.anysdk.CMGameController;
import com.dorrezo.tool.CMCallbackListener;
import com.dorrezo.tool.CMTool;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import tools.GameTools;

public class SDKManager {
	private static final String TAG = "SDKManager";
	/**
	 * Shown by requestVerify and closed by showTryDialog; null while no loading dialog is open.
	 */
	private static ProgressDialog progressDialog;
	private static final String defaultChannelId = "";
	private static final String loginVerifyApi = "";
	private static final String payCallbackApi = "";
	/**
	 * Set by startLogin and read on the GL thread when the login result arrives.
	 */
	private static int curLoginFuncId;
	/**
	 * Every UI-thread and GL-thread hop in this class goes through the activity returned here.
	 */
	public static Cocos2dxActivity rootActivity() {
		return (Cocos2dxActivity) Cocos2dxActivity.getContext();
	}

	public static void initSDK() {
		CMGameController.getInstance().isDebug(false);
		CMGameController.getInstance().initSDK(SDKManager.rootActivity(), new CMCallbackListener() {
			@Override
			public void onResult(int callbackFunc, Map<String, String> info) {
				JSONObject sdkInfo = new JSONObject();
				// Codes 2 and 3 send {"id":userId} or {"id":""} to the login handle. Codes 4 and 5
				// send "1" or "" to logoutFinishCallback. Codes 6 and 7 send the orderId or "" to
				// the pay handle. Codes 0, 1, 8 and any others are only logged.
				switch (callbackFunc) {
				case 0:
					// 初始化成功
					CMTool.CmLog(TAG, "初始化成功");
					break;
				case 1:
					// 初始化失败
					CMTool.CmLog(TAG, "初始化失败");
					break;
				case 2:
					// 登录成功
					CMTool.CmLog(TAG, "登录成功");
					try {
						// A missing userId puts null, which JSONObject.put treats as removing the
						// key, so Lua then receives {}.
						sdkInfo.put("id", info.get("userId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loginFinishCallback(sdkInfo.toString());
					break;
				case 3:
					// 登录失败
					CMTool.CmLog(TAG, "登录失败");
					try {
						sdkInfo.put("id", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loginFinishCallback(sdkInfo.toString());
					break;
				case 4:
					// 登出成功
					CMTool.CmLog(TAG, "登出成功");
					logoutFinishCallback("1");		
					break;
				case 5:
					// 登出失败
					CMTool.CmLog(TAG, "登出失败");
					logoutFinishCallback("");
					break;
				case 6:
					// 购买成功
					CMTool.CmLog(TAG, "购买成功");
					payCallback(info.get("orderId"));					
					break;
				case 7:
					// 购买失败
					CMTool.CmLog(TAG, "购买失败");
					payCallback("");
					break;
				case 8:
					// 退出游戏
					CMTool.CmLog(TAG, "退出游戏");
					break;

				default:
					CMTool.CmLog(TAG, "其他错误");
					break;
				}

			}
		});
		
		
	}

	
    private static void requestVerify(String verifyid){  
        //显示“登录中”提示   
        progressDialog = new ProgressDialog(Cocos2dxActivity.getContext());   
        progressDialog.setMessage("登录中···");   
        progressDialog.setCanceledOnTouchOutside(false);   
        progressDialog.setCancelable(false);   
        progressDialog.show();   
   
        // The request waits up to 30 seconds while a loading dialog that cannot be cancelled stays
        // on screen.
        AsyncHttpClient client = new AsyncHttpClient();   
        client.setTimeout(30 * 1000); //超时：30s   
   
        //http请求的参数   
        RequestParams params = new RequestParams();   
        params.put("key", "value");   
        params.put("more", "data");   
   
        //POST请求   
        client.post(loginVerifyApi ,params, new AsyncHttpResponseHandler() {   
            @Override  
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {   
                showTryDialog("账号登录验证失败，请检查网络连接或者稍后重试！");   
            }   
   
            @Override  
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {   
                // A body that parses as JSON ends the request; a body that does not shows the
                // retry dialog, as a network failure does.
                String responseString = new String(arg2);   
                try {   
                    new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();   
                    showTryDialog("账号登录验证失败，请检查网络连接或者稍后重试！");   
                }    
            }  
        });   
    }   
    
    /**
     * Closes any loading dialog first, then offers a retry button that runs requestVerify again.
     */
    private static void showTryDialog(String msg){   
        //关闭加载提示   
        if(progressDialog != null){   
            progressDialog.cancel();   
            progressDialog.hide();   
            progressDialog = null;   
        }   
           
        //弹出提示   
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());   
        alertDialog.setTitle("错误");   
        alertDialog.setMessage(msg);   
        alertDialog.setPositiveButton("重试", new AlertDialog.OnClickListener() {   
            @Override  
            public void onClick(DialogInterface dialog, int which) {   
                dialog.dismiss();   
                if(progressDialog != null){   
                    progressDialog.cancel();   
                    progressDialog.hide();   
                    progressDialog = null;   
                }     
                requestVerify("");
            }   
        });   
        alertDialog.show();   
    }   
       
    
	public static void startLogin(int func) {
		curLoginFuncId = func;
		rootActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CMGameController.getInstance().login();
			}
		});
	}
	
	public static int hasExitPage(){
		// Returns the constant 0 on every call.
		return 0; 
	}
	
	/**
	 * exitId is called with "1" on the GL thread once exitGame returns and is then released, so it
	 * serves one call only.
	 */
	public static void showSdkExitUI(final int exitId){
		rootActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CMGameController.getInstance().exitGame();
				// Cocos2dxLuaJavaBridge calls are made on the GL thread, where the Lua engine
				// runs; the same hop is used for every Lua callback here.
				rootActivity().runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(exitId, "1");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(exitId); 
					}
				});
			}
		});
	}
	
	public static void startLogout(int func) {
		rootActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CMGameController.getInstance().logout();
			}
		});
	}

	public static void setLoginServer(String userinfoJson) {
		// Runs on the calling thread, unlike login and pay; a missing serid or sername becomes an
		// empty string through optString.
		Log.v("setLoginServer",userinfoJson);
		JSONObject jsonO;
		try {
			 jsonO = new JSONObject(userinfoJson);
			 Map<String, String> params = new HashMap<String, String>();
			 params.put("serverId",jsonO.optString("serid"));
			 params.put("serverName",jsonO.optString("sername"));
			 CMGameController.getInstance().setServer(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public static void setGameRoleNameAndLevel(String userinfoJson) {
		Log.v("setLoginServer",userinfoJson);
		JSONObject jsonO;
		try {
			 jsonO = new JSONObject(userinfoJson);
			 Map<String, String> params = new HashMap<String, String>();
			 // real_id, roleName and v_level map to roleId, roleName and roleLevel; a JSON parse
			 // failure only prints the stack trace, and nothing is sent.
			 params.put("roleId",jsonO.optString("real_id"));
			 params.put("roleName",jsonO.optString("roleName"));
			 params.put("roleLevel",jsonO.optString("v_level"));
			 CMGameController.getInstance().setRole(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 0 means no pay handle is held; startGamePay swaps it and payCallback reads it.
	 */
	private static int curPayCallbackFunId;

	/**
	 * orderAmount is always 1, and extraInfo repeats cpOrderId. The pay handler id receives every
	 * later pay result until the next call replaces it, which releases it on the GL thread.
	 */
	public static void startGamePay(final String pinfoJson, final int funcId) {
		rootActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The swap comes before parsing, so a malformed pinfoJson still replaces and
				// releases the previous handle even though no payment starts.
				final int oldFuncId = curPayCallbackFunId;
				curPayCallbackFunId  = funcId;
				if (oldFuncId != 0) {
					rootActivity().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.releaseLuaFunction(oldFuncId);
						}
					});
				}
				JSONObject jsonO;
				try {
					jsonO = new JSONObject(pinfoJson);
					Map<String, String> params = new HashMap<String, String>();
					// Values come from the pinfoJson keys roleName, price, outorderid, pid, title,
					// desc and roleBalance; any missing key becomes an empty string through
					// optString.
					params.put("cpUserInfo",jsonO.optString("roleName"));
					params.put("orderAmount","1");
					params.put("price",jsonO.optString("price"));
					params.put("cpOrderId",jsonO.optString("outorderid"));
					params.put("productId",jsonO.optString("pid"));
					params.put("productSubject",jsonO.optString("title"));
					params.put("productBody",jsonO.optString("desc"));
					params.put("productUnit","份");
					params.put("gameName","萌斗士");
					params.put("currencyName","晶石");
					// 兑换比率
					params.put("ratio","10");
					// 用户可用的积分值
					params.put("roleBalance",jsonO.optString("roleBalance"));
					params.put("extraInfo",jsonO.optString("outorderid")); // 与cpOrderId相同的游戏订单号
					
					CMGameController.getInstance().pay(params);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void openForum(){
		rootActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CMGameController.getInstance().openForum();
			}
		});

	
	}
	
	public static void enterForeground(){
		try {
			// Blocks the calling thread for 500 ms before reading CMGameController.isCMLogin.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CMTool.CmLog(TAG, "游戏从后天进入前台"+CMGameController.isCMLogin);
		rootActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			  // Not being logged in on return to the foreground counts as an account switch; the
			  // "1" makes logoutFinishCallback call the Lua global logout.
			  if(CMGameController.isCMLogin == false){
				  CMTool.CmLog(TAG, "切换账号");  
				  logoutFinishCallback("1");
				}
				
			}
		});
	}
	
	public static String getChannel() {
		String channelId = GameTools.getChannel();

		// A null channel from GameTools falls back to defaultChannelId.
		if(null == channelId || channelId == ""){
			
			channelId =  defaultChannelId;
			
		}
		return channelId;
	}
	
	private static void payCallback(final String status){		
		// The pay handle is not released here, so it keeps receiving results until startGamePay
		// replaces it.
		rootActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curPayCallbackFunId, status);	
			}
		});
	}
	
	public static void loginFinishCallback(final String loginInfo) {	
		rootActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// The login handle is released right after this call, so each handle from
				// startLogin serves one result.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curLoginFuncId, loginInfo);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(curLoginFuncId); 
			}
		});
	}

	/**
	 * Calls the global Lua function SDKManagerSdklogout with an empty string, unless loginInfo is
	 * empty (logout failed).
	 */
	public static void logoutFinishCallback(final String loginInfo) {	
		if (loginInfo.isEmpty())
			return;
		rootActivity().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("SDKManagerSdklogout", "");	
			}
		});
	}
	
	/**
	 * onStart through onConfigurationChanged each pass the call and its arguments straight to the
	 * CMGameController singleton. They take effect only when the host activity calls them from its
	 * own matching callbacks.
	 */
	public static void onStart()
	{
		CMGameController.getInstance().onStart();
	}
	
	public static void onResume()
	{
		CMGameController.getInstance().onResume();

	}
	
	public static void onPause()
	{
		CMGameController.getInstance().onPause();

	}
	
	public static void onStop()
	{
		CMGameController.getInstance().onStop();

	}
	
	public static void onRestart()
	{
		CMGameController.getInstance().onRestart();

	}
	
	public static void onDestroy()
	{
		CMGameController.getInstance().onDestory();

	}
	
	public static void finish()
	{
		CMGameController.getInstance().finish();
	}
	
	public static void onNewIntent(Intent intent)
	{
		CMGameController.getInstance().onNewIntent(intent);
	}
	
	public static void onAttachedToWindow()
	{
		CMGameController.getInstance().onAttachedToWindow();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CMGameController.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onConfigurationChanged(Configuration newConfig)
	{
		CMGameController.getInstance().onConfigurationChanged(newConfig);
	}
}
