/*
 * Checks, without a network or the login screens, the SDK pieces that the login jobs depend on. It
 * covers how ParamInterceptor fills in and signs a form, how the response converter turns a
 * non-success status into an ApiException, how UserInfoDao keeps saved accounts, and where the
 * input checks draw their length limits. Each test builds the piece directly and drives it with
 * fixed input. setUp first gives ContextProvider the example activity, because the SDK code reads
 * the context it holds.
 */
package com.belnotra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.BaseResp;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.ext.CheckExtKt;
import com.belnotra.sysdk.http.exception.ApiException;
import com.belnotra.sysdk.http.exception.ThrowableHandler;
import com.belnotra.sysdk.http.gson.ResponseConverterFactory;
import com.belnotra.sysdk.http.interceptor.ParamInterceptor;
import com.belnotra.sysdk.utils.MD5Util;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** The rules the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void setUp() {
        // This runs before every test, so ParamInterceptor and CheckExtKt find a context even when
        // a test runs alone.
        ContextProvider.attachContext(Sdk.example());
    }

    /**
     * Sends the form through a client that has ParamInterceptor first and a capturing interceptor
     * after it. The capturing interceptor answers 200 with an empty body and never calls proceed,
     * so nothing reaches 127.0.0.1. The method returns the body exactly as ParamInterceptor left
     * it.
     */
    private static FormBody sent(FormBody form) throws Exception {
        List<Request> seen = new ArrayList<>();
        // Interceptor order matters. The capturing interceptor is added second, so it sees the
        // request after ParamInterceptor has rewritten it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ParamInterceptor()).addInterceptor(chain -> {
            seen.add(chain.request());
            // OkHttp's Response.Builder refuses to build without a request, protocol, code and
            // message, so the fake answer sets all four.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
        }).build();
        // execute() is synchronous, so seen already holds the rewritten request when it returns.
        // Only that first request is read, and it is cast back to FormBody.
        client.newCall(new Request.Builder().url("http://127.0.0.1/").post(form).build()).execute();
        return (FormBody) seen.get(0).body();
    }

    @Test
    public void paramInterceptorAddsTheCommonFieldsAndSignsAllButTheVersionUnlessTheCallerSigned() throws Exception {
        // These are static fields, so the values stay set for any later test in the same JVM.
        SdkConstants.APP_ID = "20001";
        SdkConstants.CLIENT_KEY = "key";
        FormBody body = sent(new FormBody.Builder().add("username", "u1").build());
        StringBuilder signed = new StringBuilder();
        String sign = null;
        // Rebuilds the signed string in body order as name=value pairs joined by "&". It skips
        // sign itself and sdk_version_code, which are the fields left out of the signature.
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals("sign")) {
                sign = body.value(i);
            } else if (!body.name(i).equals("sdk_version_code")) {
                signed.append(signed.length() == 0 ? "" : "&").append(body.name(i)).append('=').append(body.value(i));
            }
        }
        // The caller's fields come first, and the common fields are appended after them. The
        // result looks like "username=u1&appid=20001&channel=…", with system=1 appearing somewhere
        // later.
        assertTrue(signed.toString().startsWith("username=u1&appid=20001&channel="));
        assertTrue(signed.toString().contains("&system=1&"));
        // The sign is the MD5 of the joined pairs with the client key appended directly, with no
        // separator. For example, "username=u1&appid=20001&…" becomes
        // "username=u1&appid=20001&…key".
        assertEquals(MD5Util.getMD5(signed + "key"), sign);

        // When the caller already supplies a sign, the interceptor must neither add a second one
        // nor overwrite it. The loop therefore counts exactly one "caller" value.
        FormBody own = sent(new FormBody.Builder().add("mobile", "13800000000").add("sign", "caller").build());
        int signs = 0;
        for (int i = 0; i < own.size(); i++) {
            if (own.name(i).equals("sign")) {
                signs++;
                assertEquals("caller", own.value(i));
            }
        }
        assertEquals(1, signs);
    }

    @Test
    public void aServerStatusOtherThanSuccessReachesTheErrorBlockWithItsCode() throws Exception {
        // The converter is taken straight from the factory for BaseResp<String>. The Retrofit
        // instance is only an argument to that call; it needs a base URL only because
        // Retrofit.Builder.build() requires one.
        Converter<ResponseBody, ?> converter = ResponseConverterFactory.create().responseBodyConverter(
                new TypeToken<BaseResp<String>>() { }.getType(), new Annotation[0], new Retrofit.Builder().baseUrl("http://127.0.0.1/").build());
        MediaType json = MediaType.get("application/json");
        // Status 1 is the success case, so convert returns the parsed response and its data "d".
        BaseResp<?> ok = (BaseResp<?>) converter.convert(ResponseBody.create(json, "{\"status\":1,\"msg\":\"ok\",\"data\":\"d\"}"));
        assertEquals("d", ok.getData());
        try {
            // Any other status, 44 here, makes convert throw. ThrowableHandler then maps the
            // exception to an ApiException whose code is the status as a string and whose msg is
            // the server's text.
            converter.convert(ResponseBody.create(json, "{\"status\":44,\"msg\":\"请先实名\",\"data\":null}"));
            fail("status 44 passed as success");
        } catch (Exception e) {
            ApiException error = ThrowableHandler.INSTANCE.handleThrowable(e);
            assertEquals("44", error.getCode());
            assertEquals("请先实名", error.getMsg());
        }
    }

    @Test
    public void savedAccountsKeepOneRowPerUsernameNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // The database runs on Robolectric's application context, so it starts empty and is
        // discarded after the test.
        UserInfoDao dao = new UserInfoDao(context);
        dao.insert(account("player1", "1000"));
        dao.insert(account("player2", "2000"));
        // Inserting player1 again replaces its earlier row rather than adding one. Three inserts
        // therefore leave two rows, and player1, with the latest time of 3000, counts as the last
        // login.
        dao.insert(account("player1", "3000"));
        assertEquals(2, dao.getUserInfoList().size());
        assertEquals("player1", dao.getLastLoginUserInfo().getUsername());
        // After player1's row is deleted, player2 is the only saved account left, so it becomes
        // the last login.
        dao.deleteByName("player1");
        assertEquals("player2", dao.getLastLoginUserInfo().getUsername());
        dao.closeDataBase();
    }

    /**
     * Builds a saved account with a fixed password. The last-login time is a string; these tests
     * give it increasing values.
     */
    private static UserInfoDaoEntity account(String username, String time) {
        UserInfoDaoEntity entity = new UserInfoDaoEntity();
        entity.setUsername(username);
        entity.setPwd("secret1");
        entity.setLastLoginTime(time);
        return entity;
    }

    @Test
    public void inputChecksRefuseEmptyAndShortValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CheckExtKt.checkPhoneNumLegal("", context));
        assertFalse(CheckExtKt.checkPhoneNumLegal("1380000000", context));
        assertTrue(CheckExtKt.checkPhoneNumLegal("13800000000", context));
        assertFalse(CheckExtKt.checkUsernameLegal("abcde", context));
        assertTrue(CheckExtKt.checkUsernameLegal("abcdef", context));
        assertFalse(CheckExtKt.checkPwdLegal("", context));
        assertTrue(CheckExtKt.checkPwdLegal("123456", context));
    }
}
