/*
 * Shows a share dialog pinned to the bottom edge at full screen width, with QQ, WeChat, WeChat
 * Moments and Sina Weibo buttons and a close icon. The creating Activity must implement
 * IShareDialogListener, and the constructor enforces this by casting. setShareContent fills the
 * ShareDataBean that the dialog holds. When a platform button is clicked, the bean's URL gets a
 * platform type parameter through Util.addShareTypeParams, the matching listener method receives
 * the bean, and the dialog dismisses itself. The bean is read only at click time, so
 * setShareContent works at any point before a button is pressed.
 */
package com.galratra.spreadbeauty.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ShareDataBean;
import com.galratra.spreadbeauty.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * Platform codes passed to Util.addShareTypeParams to mark which target the link was shared
     * to.
     */
    private static final int WX = 1;
    private static final int WX_PYQ = 2;
    private static final int SINA_WEIBO = 3;
    private static final int TENCENT_QQ = 4;

    private TextView weichatTV;
    private TextView weichat_friend_TV;
    private TextView sinaShareTV;
    private TextView qqShareTV;
    private TextView share_dialog_title;
    private String shareDialogTitle;
    private ImageView iv_share_close;
    private Activity mActivity;

    private ShareDataBean shareDataBean;

    private IShareDialogListener mListener;

    /**
     * If the Activity does not implement the interface, the cast throws a ClassCastException
     * naming it, so misuse fails when the dialog is built rather than at the first click.
     */
    public ShareDialog(Activity context, String shareDialogTitle) {
        super(context, R.style.shareDialog);
        this.shareDialogTitle = shareDialogTitle;
        shareDataBean = new ShareDataBean();
        mActivity = context;
        try {
            mListener = (IShareDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IShareDialogListener");
        }
    }

    /**
     * Views are looked up and wired only here, so the title given to the constructor is applied
     * when the dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_layout);
        iv_share_close = (ImageView) findViewById(R.id.iv_share_close);
        iv_share_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share_dialog_title = (TextView) findViewById(R.id.share_dialog_title);
        share_dialog_title.setText(shareDialogTitle);
        qqShareTV = (TextView) findViewById(R.id.tv_share_qq);
        qqShareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The tagged URL is written back into the bean before the callback, so the
                    // listener reads the platform-specific link from the bean itself.
                    String url = Util.addShareTypeParams(shareDataBean.getShareUrl(), TENCENT_QQ);
                    shareDataBean.setShareUrl(url);
                    mListener.onShareQQ(shareDataBean);
                }
                dismiss();
            }
        });
        weichatTV = (TextView) findViewById(R.id.tv_share_wx);
        weichatTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String url = Util.addShareTypeParams(shareDataBean.getShareUrl(), WX);
                    shareDataBean.setShareUrl(url);
                    mListener.onShareWx(shareDataBean);
                }
                dismiss();
            }
        });
        weichat_friend_TV = (TextView) findViewById(R.id.tv_share_wxpyq);
        weichat_friend_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String url = Util.addShareTypeParams(shareDataBean.getShareUrl(), WX_PYQ);
                    shareDataBean.setShareUrl(url);
                    mListener.onShareWxPyq(shareDataBean);
                }
                dismiss();
            }
        });
        sinaShareTV = (TextView) findViewById(R.id.tv_share_sina);
        sinaShareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String url = Util.addShareTypeParams(shareDataBean.getShareUrl(), SINA_WEIBO);
                    shareDataBean.setShareUrl(url);
                    mListener.onShareSinaWb(shareDataBean);
                }
                dismiss();
            }
        });

        // Gravity and width are set after the content, which places the dialog at the bottom edge
        // at full screen width. The application context must be a GlobalVariable, or the cast
        // throws.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ((GlobalVariable) mActivity.getApplicationContext()).getScreenWidth();
        window.setAttributes(lp);
    }


    /**
     * If UTF-8 decoding throws, the image URL is kept exactly as passed in. The link, text and
     * title are stored unchanged.
     */
    public void setShareContent(String shareUrl, String picUrl, String shareText, String shareTitle) {
        String imgUrl = picUrl;
        try {
            imgUrl = URLDecoder.decode(picUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        shareDataBean.setSharePicUrl(imgUrl);
        shareDataBean.setShareUrl(shareUrl);
        shareDataBean.setShareText(shareText);
        shareDataBean.setShareTitle(shareTitle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Each method matches one platform button and receives the same bean instance that the dialog
     * holds.
     */
    public interface IShareDialogListener {

        void onShareWxPyq(ShareDataBean shareDataBean);

        void onShareWx(ShareDataBean shareDataBean);

        void onShareSinaWb(ShareDataBean shareDataBean);

        void onShareQQ(ShareDataBean shareDataBean);
    }
}
