/*
 * Runs the feedback screen: it loads earlier feedback messages into a ListView and lets the user
 * send a new one. init binds the views, wires the send button and starts the load. Results come
 * back through mHandler to handleMessage. A load result is turned by getAdapterData into row maps
 * that replace adapterData and go to FeedbackAdapter. A send result makes addSendData append
 * question and reply rows to that same adapterData list, and addSendView then refreshes and
 * scrolls. Each row map uses the keys nick, avatar, content and type.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.FeedbackBaseBean;
import com.galratra.spreadbeauty.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends SubPageFragmentActivity {

    private EditText feedback_edit;
    private TextView send_feedback_btn;
    private String feedback_content;
    private ListView mListView;
    private FeedbackAdapter adapter;
    private FeedbackBaseBean.OpinionBean baseBean;
    private FeedbackBaseBean.OpinionBean sendBean;
    private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before init, because init looks up its views by id in this
        // layout.
        setContentView(R.layout.feedback_view);
        init();
    }

    private void init() {
        setTitle("意见反馈");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        adapter = new FeedbackAdapter(this);
        mListView = (ListView) findViewById(R.id.feedback_list);
        feedback_edit = (EditText) findViewById(R.id.feedback_edit);
        send_feedback_btn = (TextView) findViewById(R.id.send_feedback_btn);
        send_feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback_content = feedback_edit.getText().toString();
                // isNotBlank rejects null, empty and whitespace-only text, so input of three
                // spaces shows the prompt dialog and sends nothing. Accepted text is sent exactly
                // as typed, untrimmed.
                if (StringUtils.isNotBlank(feedback_content)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content", feedback_content);
                    showLoadingView(false);
                    APIs.getInstance(FeedbackActivity.this).sendFeedbackData(mHandler, params);
                } else {
                    messageDialog.showDialogMessage("请输入反馈内容");
                }
            }
        });

        showLoadingView(true);
        APIs.getInstance(this).getFeedbackData(mHandler);
        APIs.getInstance(this).getEnteropinionAPI();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 2000 and 3000 carry an OpinionBean in msg.obj; 2001 attaches the still empty list so
            // that sent messages show, and 3001 only dismisses the loading view.
            case 2000:
                dismissLoadingView();
                baseBean = (FeedbackBaseBean.OpinionBean) msg.obj;
                initView();
                break;
            case 2001:
                dismissLoadingView();
                adapter.setData(adapterData);
                mListView.setAdapter(adapter);
                break;
            case 3000:
                dismissLoadingView();
                sendBean = (FeedbackBaseBean.OpinionBean) msg.obj;
                addSendView();
                break;
            case 3001:
                dismissLoadingView();
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private void initView() {
        // The loaded list replaces adapterData rather than merging with it, so rows appended by
        // earlier sends are replaced by the server's list.
        adapterData = getAdapterData();
        adapter.setData(adapterData);
        mListView.setAdapter(adapter);
        // Scrolls to the newest row only when there is more than one. With 5 rows the selection is
        // index 4, while a single row already sits at the top.
        if (adapterData.size() > 1) {
            mListView.setSelection(adapterData.size() - 1);
        }
    }

    private ArrayList<HashMap<String, Object>> getAdapterData() {
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        // Copies each FeedbackBean, in the order returned, into a map with the same four keys
        // addSendData uses. Here type is taken from the bean, while sent rows get fixed type
        // numbers.
        for (FeedbackBean bean : baseBean.getOpinion()) {
            HashMap<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("nick", bean.getNick());
            tempMap.put("avatar", bean.getAvatar());
            tempMap.put("content", bean.getContent());
            tempMap.put("type", bean.getType());
            tempList.add(tempMap);
        }
        return tempList;
    }

    private void addSendView() {
        addSendData();
        // Clearing the field after a send means a second tap without new text hits the blank check
        // instead of sending the same text again.
        feedback_edit.setText(null);
        hideSoftKeyboard();
        // The appended rows are in the list object last passed to adapter.setData, and
        // notifyDataSetChanged asks the list to redraw from it.
        adapter.notifyDataSetChanged();
        mListView.setSelection(adapterData.size() - 1);
    }

    private void addSendData() {
        HashMap<String, Object> sendMap = new HashMap<String, Object>();

        // Each part of the send response is optional. With both present, two rows are appended:
        // the question typed 21, then the reply typed 23. With only a question present, one row is
        // appended.
        if (sendBean.getQuestion() != null) {
            sendMap.put("nick", sendBean.getQuestion().getNick());
            sendMap.put("avatar", sendBean.getQuestion().getAvatar());
            sendMap.put("content", sendBean.getQuestion().getContent());
            sendMap.put("type", 21);
            adapterData.add(sendMap);
        }

        if (sendBean.getReply() != null) {
            HashMap<String, Object> replyMap = new HashMap<String, Object>();
            replyMap.put("nick", sendBean.getReply().getNick());
            replyMap.put("avatar", sendBean.getReply().getAvatar());
            replyMap.put("content", sendBean.getReply().getContent());
            replyMap.put("type", 23);
            adapterData.add(replyMap);
        }
    }
}
