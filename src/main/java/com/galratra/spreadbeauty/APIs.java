/*
 * Wraps each server endpoint in a method that builds a Volley POST request, decodes the JSON reply
 * into a bean class through GsonRequest, and reports the outcome to the caller's Handler as a
 * Message. Nearly every method follows the same path. It reads the endpoint URL from the
 * GlobalVariable application object, passes that URL to FileUtil.saveLog, fills a parameter map,
 * attaches a success listener and a GsonErrorListener, then adds the request to the one shared
 * queue. getInstance must run first, because it creates that queue and stores the activity every
 * method reads. Success usually carries decoded data in Message.obj, while failure usually sends
 * an empty message with a paired code.
 */
package com.galratra.spreadbeauty;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.bean.BankInfoDataBaseBean;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.bean.CaseDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.CaseDetailDataBean;
import com.galratra.spreadbeauty.bean.CashRecordsBaseBean;
import com.galratra.spreadbeauty.bean.CommentDataBaseBean;
import com.galratra.spreadbeauty.bean.CommentsBaseBean;
import com.galratra.spreadbeauty.bean.CommonSwingDataBaseBean;
import com.galratra.spreadbeauty.bean.DarenDataBaseBean;
import com.galratra.spreadbeauty.bean.DarenTotalDataBean;
import com.galratra.spreadbeauty.bean.ExSwingDataBaseBean;
import com.galratra.spreadbeauty.bean.ExhibitionDataBaseBean;
import com.galratra.spreadbeauty.bean.FeedbackBaseBean;
import com.galratra.spreadbeauty.bean.HospitalDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.HospitalDetailDataBean;
import com.galratra.spreadbeauty.bean.IndexDataBaseBean;
import com.galratra.spreadbeauty.bean.IndexDataBean;
import com.galratra.spreadbeauty.bean.InvitationDataBaseBean;
import com.galratra.spreadbeauty.bean.ItemDataBaseBean;
import com.galratra.spreadbeauty.bean.LocationDataBaseBean;
import com.galratra.spreadbeauty.bean.LoginDataBaseBean;
import com.galratra.spreadbeauty.bean.LoginDataBean;
import com.galratra.spreadbeauty.bean.LoginServerDataBaseBean;
import com.galratra.spreadbeauty.bean.MessageBaseBean;
import com.galratra.spreadbeauty.bean.ModifyAvatarDataBaseBean;
import com.galratra.spreadbeauty.bean.MyInvitationDataBaseBean;
import com.galratra.spreadbeauty.bean.NoticeBoardBaseBean;
import com.galratra.spreadbeauty.bean.NoticeListBaseBean;
import com.galratra.spreadbeauty.bean.OrderDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.QueueDataBaseBean;
import com.galratra.spreadbeauty.bean.ReceiveMoneyDataBaseBean;
import com.galratra.spreadbeauty.bean.RegionInfoDataBaseBean;
import com.galratra.spreadbeauty.bean.SubExStatusDataBaseBean;
import com.galratra.spreadbeauty.bean.SurplusDataBaseBean;
import com.galratra.spreadbeauty.bean.TopicDetailDataBaseBean;
import com.galratra.spreadbeauty.bean.TopicDetailDataBean;
import com.galratra.spreadbeauty.bean.UserAwardListBaseBean;
import com.galratra.spreadbeauty.bean.UserInfoDataBaseBean;
import com.galratra.spreadbeauty.bean.UserInfoDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.galratra.spreadbeauty.util.http.MultipartGsonRequest;
import com.galratra.spreadbeauty.util.http.MultipartRequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance. The queue and the activity are static, so every caller works on the one
 * queue and on whatever activity the latest getInstance call stored.
 */
public final class APIs {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object, and
     * the private constructor keeps it the only one.
     */
    private static APIs instance = new APIs();
    /**
     * Stays null until the first getInstance call. It is built from the application context rather
     * than an activity, so the one queue can serve requests made from any later activity.
     */
    private static RequestQueue mQueue;
    /**
     * Overwritten by each getInstance call. Request methods read it when they run, cast its
     * Application to GlobalVariable and pass it to GsonRequest and GsonErrorListener. A method
     * called before any getInstance finds it null and throws NullPointerException at the first
     * getApplication call.
     */
    private static Activity activity;
    private APIs() {}

    /**
     * The first call builds the one Volley queue (on the application context); each call replaces
     * the stored activity, so later requests use the latest activity. Call this before any request
     * method, since they all read activity and mQueue.
     */
    public static APIs getInstance(Activity act) {
        if (mQueue == null) mQueue = Volley.newRequestQueue(act.getApplicationContext());
        activity = act;
        return instance;
    }
    /**
     * Fetches the user record for an explicit uid and only forwards it. Unlike getMyInfo, it
     * leaves the stored login data untouched, so it can run before that record holds any user
     * info. Success puts the decoded user info in Message.obj, and failure sends an empty message.
     */
    public void getMyInfoAfterLogin(final Handler h, String uid){
        // The cast needs the application class to be GlobalVariable; any other Application type
        // throws ClassCastException here, before anything is logged or queued.
        String url=((GlobalVariable)activity.getApplication()).getGetMyInfoAPI();
        // The URL is logged before the request is built, so it is recorded even if building or
        // queueing fails afterwards.
        FileUtil.saveLog(url);
        Map<String,String> params=new HashMap<>();
        params.put("uid",uid);
        // Built with the raw GsonRequest type rather than the diamond form used elsewhere. Erasure
        // makes it run the same, and UserInfoDataBaseBean.class still decides what the reply is
        // decoded into.
        GsonRequest<UserInfoDataBaseBean> gsonRequest=new GsonRequest(activity, Request.Method.POST, url, UserInfoDataBaseBean.class,
                new Response.Listener<UserInfoDataBaseBean>() {
                    @Override
                    public void onResponse(UserInfoDataBaseBean baseBean) {
                        // The default Volley queue delivers this callback on the main thread. The
                        // message then runs on whatever Looper h was created with, so the
                        // handler's thread decides where the user info is finally handled.
                        h.obtainMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_SUCC, baseBean.getData()).sendToTarget();
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_GET_USER_INFO_AFTER_LOGIN_FAIL);
            }
        }, params);
        // Adding only schedules the request; this returns at once, and one of the two listeners
        // fires later.
        mQueue.add(gsonRequest);

    }

    /**
     * Refreshes the current user's info and writes it into the application's stored login record
     * before h is told. Later reads of getLoginData therefore see the new user info.
     */
    public void getMyInfo(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetMyInfoAPI();
        FileUtil.saveLog(url);

        GsonRequest<UserInfoDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, UserInfoDataBaseBean.class,
                new Response.Listener<UserInfoDataBaseBean>() {
                    @Override
                    public void onResponse(UserInfoDataBaseBean baseBean) {
                        UserInfoDataBean infoBean = baseBean.getData();
                        // getLoginData must return a non-null record here, since setUser_info is
                        // called on it with no check. activity is read at delivery time, but only
                        // its Application is used, so a newer activity stored in the meantime
                        // gives the same result.
                        LoginDataBean loginData = ((GlobalVariable) activity.getApplication()).getLoginData();
                        loginData.setUser_info(infoBean);

                        ((GlobalVariable) activity.getApplication()).setLoginData(loginData);

                        // Sent only after the store is updated, so a handler that reads
                        // getLoginData instead of Message.obj still sees the fresh info.
                        h.obtainMessage(Constants.WHAT_GET_USER_INFO_SUCC, infoBean).sendToTarget();
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // obtainMessage with no object and then sendToTarget matches sendEmptyMessage used
                // elsewhere: what is set and obj stays null.
                h.obtainMessage(Constants.WHAT_GET_USER_INFO_FAIL).sendToTarget();
            }
        }, params);

        mQueue.add(gsonRequest);

    }


    /**
     * Creates an account from the caller's params after adding a channel entry to them. Success
     * sends raw code 2000 with the login data in obj, and failure sends 2001 with no payload.
     */
    public void register(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetRegisterAPI();
        FileUtil.saveLog(url);

        String channel = "android";
        // A null map skips the package lookup entirely and gets no channel entry; the request is
        // still built and queued with that null map.
        if (params != null) {
            try {
                // GET_META_DATA is what makes the returned ApplicationInfo carry the manifest
                // meta-data Bundle; without that flag, metaData would not be filled in.
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
                        activity.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getString returns null when the key is absent, so a manifest without this
                // entry leads to a null value being put for channel, not the "android" default.
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                // Only prints the trace. channel keeps "android", and the registration request
                // still goes out.
                e.printStackTrace();
            }
            // Writes into the caller's own map, so the caller can still see the added channel
            // entry after this returns.
            params.put("channel", channel);
        }
        GsonRequest<LoginDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LoginDataBaseBean.class,
                new Response.Listener<LoginDataBaseBean>() {
                    @Override
                    public void onResponse(LoginDataBaseBean baseBean) {
                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Checks for new messages with the caller's params. Success passes MessageBaseBean's data in
     * obj under WHAT_IF_NEW_MSG_SUCC, and failure sends an empty WHAT_IF_NEW_MSG_FAIL.
     */
    public void getifnewmsgAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getifnewmsgAPI();
        FileUtil.saveLog(url);

        GsonRequest<MessageBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, MessageBaseBean.class,
                new Response.Listener<MessageBaseBean>() {
                    @Override
                    public void onResponse(MessageBaseBean baseBean) {
                        h.obtainMessage(Constants.WHAT_IF_NEW_MSG_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_IF_NEW_MSG_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Posts params and ignores the reply. Both listener bodies are empty, so h receives no message
     * on success or on failure, and the decoded BaseJsonBean is dropped.
     */
    public void getEntercommentsAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getEntercommentsAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {


                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Same shape as getEntercommentsAPI with a different endpoint. h is accepted but never sent
     * anything, so callers cannot learn whether the post succeeded.
     */
    public void getEnternoticeAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getEnternoticeAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {


                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Takes no arguments and builds its own params from the stored login record, so it needs a
     * logged-in user. There is no handler, and the reply is discarded.
     */
    public void getEnteropinionAPI() {

        String url = ((GlobalVariable) activity.getApplication()).getEnteropinionAPI();
        FileUtil.saveLog(url);
        Map<String,String> params=new HashMap<String,String>();
        // getLoginData and getUser_info must both be non-null here, or this throws
        // NullPointerException before any request is queued.
        params.put("uid",((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {


                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Posts the caller's params to the locate endpoint with empty listeners, so neither outcome is
     * reported back.
     */
    public void getLocateAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getLocateAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {


                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Reports only the outcome, not data. Both sends are empty messages, so Message.obj is null in
     * either case.
     */
    public void getinviteuserAPI(final Handler h, final HashMap<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getinviteuserAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {


                        h.sendEmptyMessage(Constants.WHAT_INVITE_USER_SUCC);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_INVITE_USER_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Success carries LocationDataBaseBean's data in obj, and failure sends an empty
     * WHAT_GET_LOCATION_FAIL.
     */
    public void getGetlocationAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetlocationAPI();
        FileUtil.saveLog(url);
        GsonRequest<LocationDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LocationDataBaseBean.class,
                new Response.Listener<LocationDataBaseBean>() {
                    @Override
                    public void onResponse(LocationDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_GET_LOCATION_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_GET_LOCATION_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Order lookup driven entirely by what the caller put in params. Success sends the decoded
     * order detail in obj, and failure sends an empty message.
     */
    public void getGetOrderDetailAPI(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetOrderDetailAPI();
        FileUtil.saveLog(url);
        GsonRequest<OrderDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, OrderDetailDataBaseBean.class,
                new Response.Listener<OrderDetailDataBaseBean>() {
                    @Override
                    public void onResponse(OrderDetailDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_GET_ORDER_DETAIL_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_GET_ORDER_DETAIL_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * The type argument picks the endpoint URL through getGetAwardListAPI, so one method serves
     * several award lists. Callers must pass a mutable HashMap, because uid is added to it.
     */
    public void getMyAwardListAPI(final Handler h, final HashMap<String,String> params,int type) {

        String url = ((GlobalVariable) activity.getApplication()).getGetAwardListAPI(type);
        FileUtil.saveLog(url);
        // put replaces any uid the caller set with the logged-in user's uid. The change stays in
        // the caller's map after this returns, and a missing login record throws here.
        params.put("uid",((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());

        GsonRequest<UserAwardListBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, UserAwardListBaseBean.class,
                new Response.Listener<UserAwardListBaseBean>() {
                    @Override
                    public void onResponse(UserAwardListBaseBean baseBean) {

                        // Unlike most methods in this class, the whole UserAwardListBaseBean goes
                        // into obj rather than getData(), so the handler must unwrap it itself.
                        h.obtainMessage(2000, baseBean).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Success is signalled with raw code 2000 and no payload, and failure with 2001, so the
     * handler learns only the outcome.
     */
    public void saveUserInfo(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getGetInputUserInfoAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {

                        h.sendEmptyMessage(2000);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Uses raw codes 6000 and 6001. Success passes QueueDataBaseBean's data in obj.
     */
    public void startQueue(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetEnterQueueAPI();
        FileUtil.saveLog(url);
        GsonRequest<QueueDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, QueueDataBaseBean.class,
                new Response.Listener<QueueDataBaseBean>() {
                    @Override
                    public void onResponse(QueueDataBaseBean baseBean) {

                        h.obtainMessage(6000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(6001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Adds the stored uid to the caller's map, replacing any uid already there, and reports raw
     * 3000 on success and 3001 on failure, both without payload.
     */
    public void saveUserSiteInfoAPI(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getSaveUsersiteInfoAPI();
        FileUtil.saveLog(url);
        params.put("uid", ((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {

                        h.sendEmptyMessage(3000);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(3001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Success forwards the decoded invitation data under WHAT_MY_INVITATION_SUCC, and failure
     * sends an empty WHAT_MY_INVITATION_FAIL.
     */
    public void getmyinvitationAPI(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getmyinvitationAPI();
        FileUtil.saveLog(url);
        GsonRequest<MyInvitationDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, MyInvitationDataBaseBean.class,
                new Response.Listener<MyInvitationDataBaseBean>() {
                    @Override
                    public void onResponse(MyInvitationDataBaseBean baseBean) {
                    h.obtainMessage(Constants.WHAT_MY_INVITATION_SUCC,baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_MY_INVITATION_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Same pattern with the invite-info endpoint and its own constants; the data object goes into
     * obj on success.
     */
    public void getinviteinfoAPI(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getinviteinfoAPI();
        FileUtil.saveLog(url);
        GsonRequest<InvitationDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, InvitationDataBaseBean.class,
                new Response.Listener<InvitationDataBaseBean>() {
                    @Override
                    public void onResponse(InvitationDataBaseBean baseBean) {
                        h.obtainMessage(Constants.WHAT_INVITE_INFO_SUCC,baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_INVITE_INFO_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * The success code depends on params "page". Exactly "1" sends 99970. Any other value,
     * including a missing page, sends 99968. Failure sends 99969 for page "1", else 99967.
     */
    public void getbomeidarenAPI(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getbomeidarenAPI();
        FileUtil.saveLog(url);
        GsonRequest<DarenDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, DarenDataBaseBean.class,
                new Response.Listener<DarenDataBaseBean>() {
                    @Override
                    public void onResponse(DarenDataBaseBean baseBean) {
                        DarenTotalDataBean infoBean = baseBean.getData();
                        // params is read when the reply arrives, not when the request is made. A
                        // caller that changes "page" in the same map before the reply lands gets
                        // the code for the new value.
                        if("1".equals(params.get("page"))){//第一页
                            h.obtainMessage(Constants.WHAT_DAREN_SUCC,infoBean).sendToTarget();

                        }else {
                            h.obtainMessage(Constants.WHAT_MORE_DAREN_SUCC,infoBean).sendToTarget();
                        }


                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage("1".equals(params.get("page")) ? Constants.WHAT_DAREN_FAIL : Constants.WHAT_MORE_DAREN_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Empty-message pair only, so no reply data reaches h.
     */
    public void getreporttopicAPI(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getreporttopicAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                    h.sendEmptyMessage(Constants.WHAT_REPORT_TOPIC_SUCC);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_REPORT_TOPIC_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Builds its own map holding only the logged-in uid, so callers cannot add fields. It needs a
     * stored login record with user info, or it throws before queueing.
     */
    public void getexhibitionAPI(final Handler h) {

        HashMap<String,String> params=new HashMap<>();
        params.put("uid",((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());
        String url = ((GlobalVariable) activity.getApplication()).getexhibitionAPI();
        FileUtil.saveLog(url);
        GsonRequest<ExhibitionDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, ExhibitionDataBaseBean.class,
                new Response.Listener<ExhibitionDataBaseBean>() {
                    @Override
                    public void onResponse(ExhibitionDataBaseBean baseBean) {
                        h.obtainMessage(Constants.WHAT_EXHIBITION_SUCC,baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_EXHIBITION_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Tags the returned status with the list position the caller supplied, so the handler can
     * match each reply to the row that asked for it.
     */
    public void getsubexstatusAPI(final Handler h,final HashMap<String,String> params) {
        String url = ((GlobalVariable) activity.getApplication()).getsubexstatusAPI();
        FileUtil.saveLog(url);
        GsonRequest<SubExStatusDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, SubExStatusDataBaseBean.class,
                new Response.Listener<SubExStatusDataBaseBean>() {
                    @Override
                    public void onResponse(SubExStatusDataBaseBean baseBean) {
                        // params must hold a "position" that parses as an int: "3" gives
                        // setPosition(3). A missing or non-numeric value makes parseInt throw
                        // inside the listener, before any message is sent. The map is read at
                        // delivery time, so later edits to it count.
                        baseBean.getData().setPosition(Integer.parseInt(params.get("position")));
                        h.obtainMessage(Constants.WHAT_GET_SUB_EX_STATUS_SUCC, baseBean.getData()).sendToTarget();
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_GET_SUB_EX_STATUS_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);
    }

    /**
     * Success forwards the decoded case data under WHAT_GET_CASE_DETAIL_SUCC, and failure sends an
     * empty WHAT_GET_CASE_DETAIL_FAIL.
     */
    public void getCaseDetail(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetCaseDetailAPI();
        FileUtil.saveLog(url);
        GsonRequest<CaseDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CaseDetailDataBaseBean.class,
                new Response.Listener<CaseDetailDataBaseBean>() {
                    @Override
                    public void onResponse(CaseDetailDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_GET_CASE_DETAIL_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_GET_CASE_DETAIL_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Decodes the reply with CaseDetailDataBaseBean, the same class getCaseDetail uses, and sends
     * its data under the topic-detail constants.
     */
    public void getTopicDetail(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetTopicDetailAPI();
        FileUtil.saveLog(url);
        GsonRequest<CaseDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CaseDetailDataBaseBean.class,
                new Response.Listener<CaseDetailDataBaseBean>() {
                    @Override
                    public void onResponse(CaseDetailDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_GET_TOPIC_DETAIL_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_GET_TOPIC_DETAIL_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Raw codes 2000 and 2001. obj holds the whole HospitalDetailDataBean, not one list from it.
     */
    public void getHospitalDetail(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetHospitalDetailAPI();
        FileUtil.saveLog(url);
        GsonRequest<HospitalDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, HospitalDetailDataBaseBean.class,
                new Response.Listener<HospitalDetailDataBaseBean>() {
                    @Override
                    public void onResponse(HospitalDetailDataBaseBean baseBean) {

                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Pages hospital cases with a lasttime cursor in params. An empty or missing lasttime means a
     * first load; any other value means loading more. Only the cases list from the decoded bean is
     * forwarded.
     */
    public void getHospitalCases(final Handler h, final Map<String, String> params) {


        // Captured before queueing, so later edits to the map do not change which code is chosen.
        // TextUtils.isEmpty treats null and "" alike, so no lasttime gives 5000 or 5001, while a
        // lasttime of "12" gives 5002 or 5003.
        final String lasttime = params.get("lasttime");
        String url = ((GlobalVariable) activity.getApplication()).getHospitalCasesAPI();

        FileUtil.saveLog(url);
        GsonRequest<HospitalDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, HospitalDetailDataBaseBean.class,
                new Response.Listener<HospitalDetailDataBaseBean>() {
                    @Override
                    public void onResponse(HospitalDetailDataBaseBean baseBean) {

                        HospitalDetailDataBean dataBean = baseBean.getData();
                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(5000, dataBean.getCases()).sendToTarget();

                        } else {
                            h.obtainMessage(5002, dataBean.getCases()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(5001);

                } else {
                    h.sendEmptyMessage(5003);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Same lasttime paging as getHospitalCases. It uses codes 6000 to 6003 and forwards the
     * hospitalcomment list from the same response bean.
     */
    public void getHospitalComments(final Handler h, final Map<String, String> params) {

        final String lasttime = params.get("lasttime");
        String url = ((GlobalVariable) activity.getApplication()).getHospitalCommentsAPI();
        FileUtil.saveLog(url);
        GsonRequest<HospitalDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, HospitalDetailDataBaseBean.class,
                new Response.Listener<HospitalDetailDataBaseBean>() {
                    @Override
                    public void onResponse(HospitalDetailDataBaseBean baseBean) {

                        HospitalDetailDataBean dataBean = baseBean.getData();
                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(6000, dataBean.getHospitalcomment()).sendToTarget();

                        } else {
                            h.obtainMessage(6002, dataBean.getHospitalcomment()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(6001);

                } else {
                    h.sendEmptyMessage(6003);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Uses the same 6000 to 6003 codes as getHospitalComments, so a handler receiving both kinds
     * of reply cannot tell them apart by what alone. The comments list of a CaseDetailDataBean is
     * sent.
     */
    public void getTopicComments(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getTopicCommentsAPI();

        // Read once here, before the request is queued; null and "" both count as a first load.
        final String lasttime = params.get("lasttime");
        FileUtil.saveLog(url);
        GsonRequest<CaseDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CaseDetailDataBaseBean.class,
                new Response.Listener<CaseDetailDataBaseBean>() {
                    @Override
                    public void onResponse(CaseDetailDataBaseBean baseBean) {

                        CaseDetailDataBean dataBean = baseBean.getData();
                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(6000, dataBean.getComments()).sendToTarget();

                        } else {
                            h.obtainMessage(6002, dataBean.getComments()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(6001);

                } else {
                    h.sendEmptyMessage(6003);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Reduces the reply to one flag: the thumbs-up status with code 5000 on success, and 5001 with
     * no payload on failure.
     */
    public void getThumbstatus(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getThumbstatusAPI();
        FileUtil.saveLog(url);
        GsonRequest<TopicDetailDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, TopicDetailDataBaseBean.class,
                new Response.Listener<TopicDetailDataBaseBean>() {
                    @Override
                    public void onResponse(TopicDetailDataBaseBean baseBean) {

                        TopicDetailDataBean dataBean = baseBean.getData();
                        boolean thumbsupstatus = dataBean.isThumbsupstatus();
                        // The primitive boolean is boxed to a Boolean because obtainMessage takes
                        // an Object, so the handler must cast Message.obj to Boolean.
                        h.obtainMessage(5000, thumbsupstatus).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {


                    h.sendEmptyMessage(5001);

                }

        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * lasttime chooses between first-page and more-page constants for both success and failure. It
     * is read at call time, and null or empty means first page.
     */
    public void getNoticeListAPI(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getGetNoticeListAPI();
        FileUtil.saveLog(url);
        final String lasttime = params.get("lasttime");
        GsonRequest<NoticeListBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, NoticeListBaseBean.class,
                new Response.Listener<NoticeListBaseBean>() {
                    @Override
                    public void onResponse(NoticeListBaseBean baseBean) {

                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(Constants.WHAT_GET_NOTICE_LIST_SUCC, baseBean.getData()).sendToTarget();

                        } else {
                            h.obtainMessage(Constants.WHAT_GET_MORE_NOTICE_LIST_SUCC, baseBean.getData()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(Constants.WHAT_GET_NOTICE_LIST_FAIL);

                } else {
                    h.sendEmptyMessage(Constants.WHAT_GET_MORE_NOTICE_LIST_FAIL);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Same first/more split on lasttime as getNoticeListAPI, using the my-comment constants. The
     * whole decoded data object goes into obj.
     */
    public void getGetMyCommentsAPI(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getGetMyCommentsAPI();
        FileUtil.saveLog(url);
        final String lasttime = params.get("lasttime");
        GsonRequest<CommentsBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CommentsBaseBean.class,
                new Response.Listener<CommentsBaseBean>() {
                    @Override
                    public void onResponse(CommentsBaseBean baseBean) {

                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(Constants.WHAT_GET_MY_COMMENT_LIST_SUCC, baseBean.getData()).sendToTarget();

                        } else {
                            h.obtainMessage(Constants.WHAT_GET_MORE_MY_COMMENT_LIST_SUCC, baseBean.getData()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(Constants.WHAT_GET_MY_COMMENT_LIST_FAIL);

                } else {
                    h.sendEmptyMessage(Constants.WHAT_GET_MORE_MY_COMMENT_LIST_FAIL);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Mirror of getGetMyCommentsAPI for the other-comments endpoint, with its own four constants
     * chosen by the same lasttime rule.
     */
    public void getGetOtherCommentsAPI(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getGetOtherCommentsAPI();
        FileUtil.saveLog(url);
        final String lasttime = params.get("lasttime");
        GsonRequest<CommentsBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CommentsBaseBean.class,
                new Response.Listener<CommentsBaseBean>() {
                    @Override
                    public void onResponse(CommentsBaseBean baseBean) {

                        if (TextUtils.isEmpty(lasttime)) {
                            h.obtainMessage(Constants.WHAT_GET_OTHER_COMMENT_LIST_SUCC, baseBean.getData()).sendToTarget();

                        } else {
                            h.obtainMessage(Constants.WHAT_GET_MORE_OTHER_COMMENT_LIST_SUCC, baseBean.getData()).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                if (TextUtils.isEmpty(lasttime)) {

                    h.sendEmptyMessage(Constants.WHAT_GET_OTHER_COMMENT_LIST_FAIL);

                } else {
                    h.sendEmptyMessage(Constants.WHAT_GET_MORE_OTHER_COMMENT_LIST_FAIL);
                }
            }
        }, params);

        mQueue.add(gsonRequest);

    }


    /**
     * Sends the caller's params to the message-code endpoint. It replies with raw 1000 on success
     * and 1001 on failure, neither with payload.
     */
    public void sendMsgCodeData(final Handler h, final HashMap<String, String> params) {
        String url = ((GlobalVariable) activity.getApplication()).getSendMsgCodeAPI();
        FileUtil.saveLog(url);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {

                        h.sendEmptyMessage(1000);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(1001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * A login exchange whose only parameter comes from application state rather than from the
     * caller. Success forwards the server's login data in obj.
     */
    public void sendWxCodeToServer(final Handler h) {

        String url = ((GlobalVariable) activity.getApplication()).getGetWeixinLoginAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();
        // Read from GlobalVariable at call time, so the code must have been stored there before
        // this method runs.
        params.put("code", ((GlobalVariable) activity.getApplication()).getWechatCode());


        GsonRequest<LoginServerDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LoginServerDataBaseBean.class,
                new Response.Listener<LoginServerDataBaseBean>() {
                    @Override
                    public void onResponse(LoginServerDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_WECHAT_SEND_TO_SERVER_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_WECHAT_SEND_TO_SERVER_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Same login exchange as sendWxCodeToServer, but the caller supplies the whole params map, and
     * the phone-login constants are used.
     */
    public void sendPhoneToServer(final Handler h, final HashMap<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getGetPhoneLoginAPI();
        FileUtil.saveLog(url);
        GsonRequest<LoginServerDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LoginServerDataBaseBean.class,
                new Response.Listener<LoginServerDataBaseBean>() {
                    @Override
                    public void onResponse(LoginServerDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_PHONE_SEND_TO_SERVER_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_PHONE_SEND_TO_SERVER_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Same login exchange again, with caller params and its own success and failure constants.
     */
    public void sendQQCodeToServer(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getQQLoginAPI();
        FileUtil.saveLog(url);
        GsonRequest<LoginServerDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LoginServerDataBaseBean.class,
                new Response.Listener<LoginServerDataBaseBean>() {
                    @Override
                    public void onResponse(LoginServerDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_QQ_SEND_TO_SERVER_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_QQ_SEND_TO_SERVER_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Last of the login exchanges. It decodes the same LoginServerDataBaseBean and forwards its
     * data under its own constants.
     */
    public void sendWeiboCodeToServer(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getWeiboLoginAPI();
        FileUtil.saveLog(url);
        GsonRequest<LoginServerDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, LoginServerDataBaseBean.class,
                new Response.Listener<LoginServerDataBaseBean>() {
                    @Override
                    public void onResponse(LoginServerDataBaseBean baseBean) {

                        h.obtainMessage(Constants.WHAT_WEIBO_SEND_TO_SERVER_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(Constants.WHAT_WEIBO_SEND_TO_SERVER_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Uploads a new avatar as a POST carrying the logged-in uid and the image file, then forwards
     * only the avatar string from the reply. Success sends raw 3000 and failure 3001.
     */
    public void modifyUserAvatar(final Handler h, Uri avatarUrl) {


        String url = ((GlobalVariable) activity.getApplication()).getGetModifyAvatarAPI();
        FileUtil.saveLog(url);
        // These params take a String and a File, which is why this method builds a
        // MultipartGsonRequest instead of a GsonRequest.
        MultipartRequestParams params = new MultipartRequestParams();
        String uid = ((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid();

        params.put("uid", uid);
        // Only the Uri's path is used to make the File, so avatarUrl must be a Uri whose path
        // names a readable local file, such as a file-scheme Uri.
        params.put("img", new File(avatarUrl.getPath()));


        MultipartGsonRequest<ModifyAvatarDataBaseBean> gsonRequest = new MultipartGsonRequest<>(activity, Request.Method.POST, url, ModifyAvatarDataBaseBean.class,
                new Response.Listener<ModifyAvatarDataBaseBean>() {
                    @Override
                    public void onResponse(ModifyAvatarDataBaseBean baseBean) {

                        // The decoded reply must have non-null data here, or this throws before h
                        // is told.
                        String avatar_img = baseBean.getData().getAvatar();
                        h.obtainMessage(3000, avatar_img).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(3001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }
//获取余额
    public void getSurplus(final Handler h) {


        String url = ((GlobalVariable) activity.getApplication()).getSurplusAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();
        // Needs a stored login record with user info. The uid is read now, at call time, not when
        // the reply arrives.
        String uid = ((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid();

        params.put("uid", uid);


        GsonRequest<SurplusDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, SurplusDataBaseBean.class,
                new Response.Listener<SurplusDataBaseBean>() {
                    @Override
                    public void onResponse(SurplusDataBaseBean baseBean) {

                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Uses the uid passed in, not the stored one, so it can run before login data is saved. device
     * is fixed to "android". Success sends raw 4000 and failure 4001, both without payload.
     */
    public void setdevicetoken(final Handler h,String uid) {


        String url = ((GlobalVariable) activity.getApplication()).setdevicetokenAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();


        params.put("uid",uid);
        params.put("device", "android");
        params.put("device_token", "");


        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {

                        h.sendEmptyMessage(4000);

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(4001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Shares codes 4000 and 4001 and the RegionInfoDataBaseBean decoding with getRegionInfo; only
     * the endpoint URL differs.
     */
    public void getHospitalRegionInfo(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getHospitalRegionAPI();

        FileUtil.saveLog(url);
        GsonRequest<RegionInfoDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, RegionInfoDataBaseBean.class,
                new Response.Listener<RegionInfoDataBaseBean>() {
                    @Override
                    public void onResponse(RegionInfoDataBaseBean baseBean) {


                        h.obtainMessage(4000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(4001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Region lookup with caller params. The decoded data goes in obj with 4000, and failure sends
     * 4001.
     */
    public void getRegionInfo(final Handler h, final Map<String, String> params) {


        String url = ((GlobalVariable) activity.getApplication()).getRegionInfoAPI();

        FileUtil.saveLog(url);
        GsonRequest<RegionInfoDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, RegionInfoDataBaseBean.class,
                new Response.Listener<RegionInfoDataBaseBean>() {
                    @Override
                    public void onResponse(RegionInfoDataBaseBean baseBean) {


                        h.obtainMessage(4000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(4001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Sends an empty params map. isUpdate changes only the success code: true sends 2002 and false
     * sends 2000. Failure is 2001 either way, so the handler cannot tell a failed refresh from a
     * failed first load by code.
     */
    public void getIndexData(final Handler h, final boolean isUpdate) {

        String url = ((GlobalVariable) activity.getApplication()).getGetHomeAPI();

        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();

        // An empty map rather than null is passed, so the request carries no fields.
        GsonRequest<IndexDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, IndexDataBaseBean.class,
                new Response.Listener<IndexDataBaseBean>() {
                    @Override
                    public void onResponse(IndexDataBaseBean baseBean) {

                        IndexDataBean dataBean = baseBean.getData();
                        if (isUpdate) {
                            h.obtainMessage(2002, dataBean).sendToTarget();

                        } else {
                            h.obtainMessage(2000, dataBean).sendToTarget();

                        }
                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Success sends 2500 with the decoded notice-board data. The error listener body is empty, so
     * on failure h gets nothing.
     */
    public void getIndexNoticeBoardData(final Handler h) {

        String url = ((GlobalVariable) activity.getApplication()).getGetHomenoticeAPI();

        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();

        GsonRequest<NoticeBoardBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, NoticeBoardBaseBean.class,
                new Response.Listener<NoticeBoardBaseBean>() {
                    @Override
                    public void onResponse(NoticeBoardBaseBean baseBean) {

                        h.obtainMessage(2500, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Item lookup with caller params. Raw 2000 carries the decoded data, and 2001 signals failure.
     */
    public void getItem(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetItemsAPI();

        FileUtil.saveLog(url);
        GsonRequest<ItemDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, ItemDataBaseBean.class,
                new Response.Listener<ItemDataBaseBean>() {
                    @Override
                    public void onResponse(ItemDataBaseBean baseBean) {


                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Same response class and codes as getItem; only the endpoint URL differs, so one handler can
     * serve both.
     */
    public void getItems2(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getItems2API();

        FileUtil.saveLog(url);
        GsonRequest<ItemDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, ItemDataBaseBean.class,
                new Response.Listener<ItemDataBaseBean>() {
                    @Override
                    public void onResponse(ItemDataBaseBean baseBean) {


                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Raw 4000 with the decoded bank info on success, and 4001 without payload on failure.
     */
    public void getBankInfo(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getBankInfoAPI();

        FileUtil.saveLog(url);
        GsonRequest<BankInfoDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, BankInfoDataBaseBean.class,
                new Response.Listener<BankInfoDataBaseBean>() {
                    @Override
                    public void onResponse(BankInfoDataBaseBean baseBean) {


                        h.obtainMessage(4000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(4001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Raw 2000 with the decoded cash records on success, and 2001 on failure.
     */
    public void getCashRecords(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getCashRecordsAPI();

        FileUtil.saveLog(url);
        GsonRequest<CashRecordsBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CashRecordsBaseBean.class,
                new Response.Listener<CashRecordsBaseBean>() {
                    @Override
                    public void onResponse(CashRecordsBaseBean baseBean) {



                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Raw 2000 with the decoded ReceiveMoneyDataBaseBean data on success, and 2001 on failure.
     */
    public void getQueueMoneyInfo(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetReceiveMoneyAPI();

        FileUtil.saveLog(url);
        GsonRequest<ReceiveMoneyDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, ReceiveMoneyDataBaseBean.class,
                new Response.Listener<ReceiveMoneyDataBaseBean>() {
                    @Override
                    public void onResponse(ReceiveMoneyDataBaseBean baseBean) {


                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Loads feedback for the stored user only. It builds its own params with uid, so a missing
     * login record throws before queueing.
     */
    public void getFeedbackData(final Handler h) {

        String url = ((GlobalVariable) activity.getApplication()).getGetFeedbackAPI();

        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<>();
        // The uid is taken from the login record at call time.
        params.put("uid", ((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());
        GsonRequest<FeedbackBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, FeedbackBaseBean.class,
                new Response.Listener<FeedbackBaseBean>() {
                    @Override
                    public void onResponse(FeedbackBaseBean baseBean) {
                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();




                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                h.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);

    }

  /**
   * Adds the stored uid to the caller's map before sending, replacing any uid there. Success sends
   * raw 3000 with FeedbackBaseBean data, the same bean class getFeedbackData decodes, and failure
   * sends 3001.
   */
  public void sendFeedbackData(final Handler h, final HashMap<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getSendFeedbackAPI();

        FileUtil.saveLog(url);
      params.put("uid",((GlobalVariable) activity.getApplication()).getLoginData().getUser_info().getUid());
        GsonRequest<FeedbackBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, FeedbackBaseBean.class,
                new Response.Listener<FeedbackBaseBean>() {
                    @Override
                    public void onResponse(FeedbackBaseBean baseBean) {

                        h.obtainMessage(3000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(3001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }
    /**
     * Posts a comment from the caller's params. Raw 2000 carries the decoded comment data back,
     * and 2001 signals failure.
     */
    public void sendComment(final Handler h, final Map<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getGetTopicCommentAPI();

        FileUtil.saveLog(url);
        GsonRequest<CommentDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CommentDataBaseBean.class,
                new Response.Listener<CommentDataBaseBean>() {
                    @Override
                    public void onResponse(CommentDataBaseBean baseBean) {

                        h.obtainMessage(2000, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(2001);

            }
        }, params);

        mQueue.add(gsonRequest);

    }

    /**
     * Forwards ExSwingDataBaseBean's data under WHAT_GET_EX_SWING_SUCC; failure sends the empty
     * paired constant.
     */
    public void getexswingAPI(final Handler h, final HashMap<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getexswingAPI();
        FileUtil.saveLog(url);
        GsonRequest<ExSwingDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, ExSwingDataBaseBean.class,
                new Response.Listener<ExSwingDataBaseBean>() {
                    @Override
                    public void onResponse(ExSwingDataBaseBean baseBean) {


                        h.obtainMessage(Constants.WHAT_GET_EX_SWING_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_GET_EX_SWING_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);
    }
    /**
     * Same pattern for the common-swing endpoint, with its own success and failure constants and
     * CommonSwingDataBaseBean decoding.
     */
    public void getcommonswingAPI(final Handler h, final HashMap<String, String> params) {

        String url = ((GlobalVariable) activity.getApplication()).getcommonswingAPI();
        FileUtil.saveLog(url);
        GsonRequest<CommonSwingDataBaseBean> gsonRequest = new GsonRequest<>(activity, Request.Method.POST, url, CommonSwingDataBaseBean.class,
                new Response.Listener<CommonSwingDataBaseBean>() {
                    @Override
                    public void onResponse(CommonSwingDataBaseBean baseBean) {


                        h.obtainMessage(Constants.WHAT_COMMON_SWING_SUCC, baseBean.getData()).sendToTarget();

                    }
                }, new GsonErrorListener(activity) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                h.sendEmptyMessage(Constants.WHAT_COMMON_SWING_FAIL);
            }
        }, params);

        mQueue.add(gsonRequest);
    }


}
