/*
 * Hosts an Egret native game player and bridges it to the QYManager SDK. onCreate configures the
 * player, registers the JavaScript bridge names, then downloads an index JSON on a worker thread;
 * the parsed game URL is posted to a main-thread Handler, which initializes the player and shows
 * its view. Calls from the game such as _initSdk, _onLogin, _pay and the three report names become
 * SDK calls, and the SDK listener answers back through callExternalInterface. Lifecycle events go
 * to the SDK manager, and resume and pause also go to the player.
 */
package com.game.t11.bt2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.CallbackInfo;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;
import com.obmebex.sdkall.entity.SdkInitInfo;
import com.obmebex.sdkall.listener.SDKListener;
import com.obmebex.sdkall.utils.LogUtil;
import com.obmebex.sdkall.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {


    // egret
    private EgretNativeAndroid nativeAndroid;
    // egret
    ///////////////////////////////////////////////////////////////////////////////////////////下载内容
    private final String TAG = "MainActivity";

    /**
     * cacheUrl is never read or written after this initialisation.
     */
    private String cacheUrl = "";

    /**
     * Message code that marks a message carrying the game URL; the download thread sets it and
     * handleMessage checks for it.
     */
    private final int VIEW_INIT_HANDLER = 1001;

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and startGame runs there, even though download posts from a worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == VIEW_INIT_HANDLER) {

                String url = msg.getData().getString("url");
                Log.e("---url2",url);
                startGame(url);

            }
            // Returning false lets the Handler's own handleMessage run as well; here that is the
            // default, which does nothing.
            return false;
        }
    });

    ///////////////////////////////////////////////////////////////////////////////////////////下载内容
    SDKListener mListener = new SDKListener() {
        @Override
        public void onInit(int result) {
            // Only a zero result is forwarded; any other init result is dropped, and the game gets
            // no reply.
            if (result==0){
                Log.d(TAG,"sdk初始化成功");
                nativeAndroid.callExternalInterface("_initSdk_success", "Get message: initsdk_callback from java");
            }
        }

        @Override
        public void onLogin(Object data,int code) {
            if (code==0){
                CallbackInfo callbackInfo = (CallbackInfo) data;
                LogUtil.log("callbackInfo==>>"+callbackInfo.toString());
                // The reply is not strict JSON: keys sit in single quotes, string values are
                // framed by % signs instead of quotes, and the channel is fixed to sy. With
                // statusCode 0 and userId u1, it begins {'status':0,'zid':%u1%, and continues in
                // the same way.
                nativeAndroid.callExternalInterface("_onLogin_",
                        "{'status':"  + callbackInfo.statusCode + "," +
                                "'zid':%" + callbackInfo.userId + "%," +
                                "'platformUserId':%" + callbackInfo.platformUserId + "%," +
                                "'channel':%sy%," +
                                "'timeStamp':%" + callbackInfo.timestamp + "%," +
                                "'dToken':%" + callbackInfo.sign + "%," +
                                "'desc':%" +callbackInfo.desc + "%," +
                                "'channelId':%" + callbackInfo.platformId + "%}");

            }
        }

        @Override
        public void onPay(int result) {

        }

        @Override
        public void onLogout(int result) {
            if (result==0){
                nativeAndroid.callExternalInterface("_onLogout_success", "Get message: _onLogout_success from java");
            }
        }

        @Override
        public void onExit(int result) {
            LogUtil.log("exitcode:"+result);
            // On a zero result, the SDK is torn down, this activity and the one held in
            // SplashActivity.splashActivity are finished, and the process is killed, so nothing
            // after this runs; any other result leaves the app running.
            if (result==0){
                QYManager.getInstance().sdkDestroy();
                finish();
                SplashActivity.splashActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // egret
        nativeAndroid = new EgretNativeAndroid(this);

        // Without GLES 2.0, onCreate stops here: no bridge is registered, no download starts and
        // no content view is set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;//显示FPS
        nativeAndroid.config.fpsLogTime = 30;//FPS刷新时间
        nativeAndroid.config.disableNativeRender = false;//不启用GLView异层模式
        nativeAndroid.config.clearCache = false;//清除缓存文件
        nativeAndroid.config.loadingTimeout = 0;//http请求超时时间

        nativeAndroid.config.immersiveMode = true;//沉浸模式
        nativeAndroid.config.useCutout = true;//全面屏模式



        // egret
        Intent intent = getIntent();
        // Taken from the launching Intent; it is null if the caller put no preloadPath extra.
        nativeAndroid.config.preloadPath = intent.getStringExtra("preloadPath");

        // egret
        setExternalInterfaces();


        // egret
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // The index URL comes from Utils.getMetaData under the key index_url, and a malformed
            // value makes new URL throw. By this point every bridge name is registered, so the
            // names exist before startGame initializes the player.
            URL url = new URL(Utils.getMetaData(this, "index_url"));//要下载的文件的URL
            // The game starts only after this index file downloads and parses; on any failure
            // nothing starts and a toast says so.
            download(url);
        } catch (Exception e) {
            // Only URL or setup errors reach this catch; download failures are caught on the
            // download thread and shown through showLoadError.
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread through handler. If the player rejects the URL, a toast is shown and
     * no view is set; otherwise the player's root layout becomes the screen.
     */
    private void startGame(String url) {
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Intialize native failed.", Toast.LENGTH_LONG).show();

            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(nativeAndroid.getRootFrameLayout());
            }
        });
    }

    /**
     * Returns at once. The new thread fetches the index, saves it as files/assets/index.json,
     * parses it and posts the game URL to handler.
     */
    public void download(final URL url) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String path = getApplicationContext().getFilesDir().getAbsolutePath();
                    System.out.println(path);
                    File file = new File(path+"/assets");
                    // mkdir creates only this one level; getFilesDir has already created the
                    // directory above it.
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    File f = new File(file.getAbsolutePath(), "index.json");


                    // An existing index.json is only logged here; it is not read, and it is
                    // overwritten below when the request succeeds.
                    if(f.exists()){
                        System.out.println(path);
                    }
                    //打开链接
                    HttpURLConnection connx = (HttpURLConnection)url.openConnection();
                    //设置请求方式
                    connx.setRequestMethod("GET");
                    //设置连接超时为5秒
                    connx.setConnectTimeout(5000);
                    //获得响应状态码
                    int responseCode = connx.getResponseCode();
                    // Any status other than 200 tells the player that the game can't load.
                    if(responseCode == 200){
                        //获取网络输入流（从互联网获取的数据）
                        InputStream is = connx.getInputStream();

                        // The whole body is buffered in memory before anything is written to the
                        // file.
                        byte[] data = getData(is);
                        is.close();
                        // Opened only now, so a failed request leaves the last index.json as it was.
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(data);
                        fos.close();
                        System.out.println("下载成功");

                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        String entity = new String(data);
                        // If the body is not valid JSON Gson throws, and an empty body yields null
                        // so index.url() throws; the catch then tells the player.
                        indexData index = new Gson().fromJson(entity, indexData.class);
                        System.out.println("Decoded json : " + index.url());
                        String gameUrl = index.url();

                        // The URL goes to the main thread as the url extra of a VIEW_INIT_HANDLER
                        // message, so startGame runs on the handler's thread rather than on this
                        // worker thread.
                        Message msg = new Message();
                        msg.what = VIEW_INIT_HANDLER;
                        Bundle extras = new Bundle();

                        extras.putString("url", gameUrl);

                        msg.setData(extras);

                        handler.sendMessage(msg);


                        Log.e("---url", gameUrl);

                    } else {
                        showLoadError();
                    }
                    // Reached only when nothing above threw; an exception skips the disconnect and
                    // goes straight to the catch.
                    connx.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        }).start();
    }

    /**
     * A Toast needs a Looper thread, so the worker thread shows the message through runOnUiThread.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "游戏加载失败，请检查网络后重新进入", Toast.LENGTH_LONG).show();
            }
        });
    }
    /*
     *把网络流里的数据给读出来，然后装进字节数组
     *InputStream 网络资源
     *返回 数据字节数组
     * */
    public byte[] getData(InputStream is) throws Exception {
        //读取缓存大小为5000字节
        byte[] buffer = new byte[5000];
        int temp;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // read returns how many bytes it filled, possibly fewer than 5000, and -1 at end of
        // stream; only that count is copied. A 12000-byte body might arrive as 5000, 5000 and
        // 2000, then -1.
        while((temp = is.read(buffer)) != -1){
            bos.write(buffer, 0, temp);
        }
        return bos.toByteArray();
    }

    // egret
    private void setExternalInterfaces() {
        // egret
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get messagesendToNative: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);

            }

        });

        // This name and the two that follow, @onError and @onJSError, are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }

        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }

        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }

        });

        // 初始化sdk
        nativeAndroid.setExternalInterface("_initSdk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_initSdk: " + message);
                // The SDK gets this activity as its context, plus mListener, whose onInit later
                // tells the game through _initSdk_success.
                SdkInitInfo sdkInitInfo = new SdkInitInfo();
                sdkInitInfo.setmCtx(MainActivity.this);
                QYManager.getInstance().init(sdkInitInfo,mListener);
            }

        });
        // 登录
        nativeAndroid.setExternalInterface("_onLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onLogin: " + message);
                // Nothing is returned here; the login result arrives later in mListener.onLogin.
                QYManager.getInstance().login();
            }

        });
        //ReportData 角色创建
        nativeAndroid.setExternalInterface("_onReport1", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onReport1: " + message);
                // The message is parsed as JSON into jsonDataFromJs; the three report bridges
                // differ only in which copy method they call.
                jsonDataFromJs jsonData = new Gson().fromJson(message,jsonDataFromJs.class);
                Log.d(TAG,"jsonData_onReport1==>>"+jsonData);
                QYManager.getInstance().sdkRoleInfo(getRoleInfo(jsonData));
            }

        });
        //ReportData 角色登录
        nativeAndroid.setExternalInterface("_onReport2", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onReport2: " + message);
                jsonDataFromJs jsonData = new Gson().fromJson(message,jsonDataFromJs.class);
                Log.d(TAG,"jsonData_onReport2==>>"+jsonData);
                QYManager.getInstance().sdkRoleInfo(getRoleInfo2(jsonData));
            }

        });
        //ReportData 角色升级
        nativeAndroid.setExternalInterface("_onReport3", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onReport3: " + message);
                jsonDataFromJs jsonData = new Gson().fromJson(message,jsonDataFromJs.class);
                Log.d(TAG,"jsonData_onReport2==>>"+jsonData);
                QYManager.getInstance().sdkRoleInfo(getRoleInfo3(jsonData));
            }

        });
        //支付
        nativeAndroid.setExternalInterface("_pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_pay: " + message);
                // Parsed into payDataFromJs and turned by getPayInfo into the SDK pay request; the
                // outcome comes to mListener.onPay, which ignores it.
                payDataFromJs jsonData = new Gson().fromJson(message,payDataFromJs.class);
                Log.d(TAG,"jsonData_pay==>>"+jsonData);
                QYManager.getInstance().pay(getPayInfo(jsonData));
            }

        });
        // logout退出登录
        nativeAndroid.setExternalInterface("_onLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onLogout: " + message);
                // A successful logout comes back through mListener.onLogout as _onLogout_success.
                QYManager.getInstance().logout();
            }

        });
        //退出游戏
        nativeAndroid.setExternalInterface("_logoutGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_logoutGame: " + message);
                // Ends the process right after finish without calling sdkDestroy, unlike the exit
                // path in onExit.
                finish();
                System.exit(0);
            }

        });
        // _onSwitchUser切换账号
        nativeAndroid.setExternalInterface("_onSwitchUser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message_onSwitchUser: " + message);
                QYManager.getInstance().sdkSwitchUser();
            }

        });
    }

    // 重写退出按钮
    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity; only the SDK's onExit callback
        // with result 0 closes the app.
        QYManager.getInstance().sdkExit();
    }

    // 拿到游戏传过来的信息
    private RoleInfos getRoleInfo(jsonDataFromJs data){
        // Copies each field of the game's message into an SDK RoleInfos. The report kind comes
        // from the message's own type field, so getRoleInfo2 and getRoleInfo3, which perform the
        // same copy, send whatever type the game supplied.
        RoleInfos info = new RoleInfos();
        Log.d(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<typefromjs1>>  "+data.getType());
        info.setInfoType(data.getType());
        info.setRoleId(data.getRoleId());
        info.setRoleLevel(data.getRoleLevel());
        info.setServerId(data.getServerId());
        info.setRoleName(data.getRoleName());
        info.setServerName(data.getServerName());
        info.setCreateRoleTime(data.getCreateRoleTime());
        info.setBalance(data.getBalance());
        info.setPartyName(data.getPartyName());
        info.setRoleUpLevelTime(data.getRoleUpLevelTime());
        return info;
    }
    private RoleInfos getRoleInfo2(jsonDataFromJs data){
        RoleInfos info = new RoleInfos();
        Log.d(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<typefromjs2>>  "+data.getType());
        info.setInfoType(data.getType());
        info.setRoleId(data.getRoleId());
        info.setRoleLevel(data.getRoleLevel());
        info.setServerId(data.getServerId());
        info.setRoleName(data.getRoleName());
        info.setServerName(data.getServerName());
        info.setCreateRoleTime(data.getCreateRoleTime());
        info.setBalance(data.getBalance());
        info.setPartyName(data.getPartyName());
        info.setRoleUpLevelTime(data.getRoleUpLevelTime());
        return info;
    }
    private RoleInfos getRoleInfo3(jsonDataFromJs data){
        RoleInfos info = new RoleInfos();
        Log.d(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<typefromjs3>>  "+data.getType());
        info.setInfoType(data.getType());
        info.setRoleId(data.getRoleId());
        info.setRoleLevel(data.getRoleLevel());
        info.setServerId(data.getServerId());
        info.setRoleName(data.getRoleName());
        info.setServerName(data.getServerName());
        info.setCreateRoleTime(data.getCreateRoleTime());
        info.setBalance(data.getBalance());
        info.setPartyName(data.getPartyName());
        info.setRoleUpLevelTime(data.getRoleUpLevelTime());
        return info;
    }
    // 页面拿到游戏传过来的信息
    QYPayInfo paymentInfo = new QYPayInfo();
    /**
     * Fills and returns the one shared paymentInfo field, so each pay call overwrites the previous
     * request's values instead of building a new object.
     */
    private QYPayInfo getPayInfo(payDataFromJs data){
        paymentInfo.setCpOrderId(data.getOutOrderid());
        paymentInfo.setRoleId(data.getRoleId());
        paymentInfo.setRoleName(data.getRoleName());
        paymentInfo.setCallBackStr(data.getCallBackStr());
        // Concatenating with an empty string gives the text form, so 1001 becomes the text 1001,
        // and a null becomes the text null.
        paymentInfo.setProductId(data.getProductId()+"");
        paymentInfo.setMoney(data.getMoney());
        // The notice URL, pay type 1 and more-charge 0 are fixed here rather than taken from the
        // game's message.
        paymentInfo.setNoticeUrl("http://www.baidu.com");
        paymentInfo.setPayType(1);
        paymentInfo.setMoreCharge(0);
        paymentInfo.setProductName(data.getProductName());
        paymentInfo.setRate(data.getRate());
        paymentInfo.setGameGold(data.getGameGold());
        paymentInfo.setExStr(data.getExStr());

        return paymentInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback below calls super first and then passes this activity to the SDK
        // manager.
        QYManager.getInstance().onResume(this);
        nativeAndroid.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QYManager.getInstance().onPause(this);
        nativeAndroid.pause();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        QYManager.getInstance().onRestart(this);
    }
    //PGameSdk-activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QYManager.getInstance().onActivityResult(this, requestCode, resultCode, data);


    }
    //PGameSdk-activity
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to this already running activity are passed to the SDK as well.
        super.onNewIntent(intent);
        QYManager.getInstance().onNewIntent(this, intent);
    }
    @Override
    protected void onStart() {
        super.onStart();
        QYManager.getInstance().onStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        QYManager.getInstance().onStop(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction that does not go through onExit, which kills the process right after
        // finish.
        QYManager.getInstance().sdkDestroy();
    }
}
