/*
 * Drives the invite page: it loads the logged-in user's invite information and shows up to three
 * messages, the user's invite code and the number of friends invited. It also shows either a form
 * for entering an inviter's code or a card for the inviter already recorded. Requests go out
 * through APIs with mHandler, and handleMessage routes the replies. A successful info reply is
 * stored in invitationDataBean and rendered by initData. Submitting a code leads, on success, to a
 * fresh info request, so initData runs again on the new data.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.InvitationDataBean;
import com.galratra.spreadbeauty.bean.InvitationShareDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class InviteCodeFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity acting as listener. It is set in onAttach and cleared in onDetach, so the
     * helper methods below do nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    private TextView tv_code;
    private TextView tv_msg_1;
    private TextView tv_msg_2;
    private TextView tv_msg_3;
    private TextView tv_invited_count;
    private TextView tv_invite_btn;
    private ImageView iv_invited_arrow;
    private EditText et_invite_code;
    private TextView tv_submit_invite_code;
    private View rl_layout_2;
    private View rl_layout_3_inviteme;
    private View rl_layout_3_send_invite_code;
    /**
     * The last invite info received. initData renders it, and the invite button's click listener
     * reads it at click time.
     */
    private InvitationDataBean invitationDataBean;
    private ImageView iv_item_invitation_avatar;
    private TextView tv_item_invitation_username;
    private TextView tv_item_invitation_invite_code;
    /**
     * Container for the page body, kept hidden so it is not visible before initData fills it.
     */
    private View content;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InviteCodeFragment.
     */
    public static InviteCodeFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than fields, so the framework can restore them when it
        // recreates the fragment through the empty constructor.
        InviteCodeFragment fragment = new InviteCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InviteCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invite_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // content is looked up inside this fragment's own view. It is set INVISIBLE, which keeps
        // its layout space, until initData shows it.
        content = view.findViewById(android.R.id.content);
        content.setVisibility(View.INVISIBLE);
        tv_code = (TextView) view.findViewById(R.id.tv_code);
        tv_msg_1 = (TextView) view.findViewById(R.id.tv_msg_1);
        tv_msg_2 = (TextView) view.findViewById(R.id.tv_msg_2);
        tv_msg_3 = (TextView) view.findViewById(R.id.tv_msg_3);
        tv_invite_btn = (TextView) view.findViewById(R.id.tv_invite_btn);
        tv_invited_count = (TextView) view.findViewById(R.id.tv_invited_count);
        iv_invited_arrow = (ImageView) view.findViewById(R.id.iv_invited_arrow);
        et_invite_code = (EditText) view.findViewById(R.id.et_invite_code);
        tv_submit_invite_code = (TextView) view.findViewById(R.id.tv_submit_invite_code);
        rl_layout_2 = view.findViewById(R.id.rl_layout_2);
        rl_layout_3_inviteme = view.findViewById(R.id.rl_layout_3_inviteme);
        // These three views are looked up inside rl_layout_3_inviteme, so they are the views of
        // the inviter card.
        iv_item_invitation_avatar = (ImageView) rl_layout_3_inviteme.findViewById(R.id.iv_item_invitation_avatar);
        tv_item_invitation_username = (TextView) rl_layout_3_inviteme.findViewById(R.id.tv_item_invitation_username);
        tv_item_invitation_invite_code = (TextView) rl_layout_3_inviteme.findViewById(R.id.tv_item_invitation_invite_code);
        rl_layout_3_send_invite_code = view.findViewById(R.id.rl_layout_3_send_invite_code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The request is sent here because the activity, needed for the application object and for
        // APIs, is available by now. The uid chain assumes login data and user info are present.
        super.onActivityCreated(savedInstanceState);
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid());
        APIs.getInstance(getActivity()).getinviteinfoAPI(mHandler, params);
    }

    /**
     * Like the helpers below, this wraps one flag or value in a Bundle under a fixed key and
     * passes it to the host. The host decides what the key does, and nothing is sent while
     * mListener is null.
     */
    public void showLoading() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showLoading", true);
            mListener.onFragmentInteraction(bundle);
        }
    }

    public void hideSoftInput() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hideSoftInput", true);
            mListener.onFragmentInteraction(bundle);
        }
    }

    public void dismissLoading() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("dismissLoading", true);
            mListener.onFragmentInteraction(bundle);
        }
    }

    public void showToast(String msg) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("showToast", msg);
            mListener.onFragmentInteraction(bundle);
        }
    }

    /**
     * The share data travels via putSerializable, so InvitationShareDataBean has to be
     * Serializable.
     */
    public void onInviteFriend(InvitationShareDataBean bean) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("onInviteFriend", bean);
            mListener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows so the error names the host activity that does not implement the listener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns showLoading, dismissLoading and the other helpers into
        // no-ops after detach.
        mListener = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The two failure codes only dismiss loading; WHAT_INVITE_INFO_SUCC carries the
            // InvitationDataBean.
            case Constants.WHAT_INVITE_INFO_FAIL:
                dismissLoading();
                break;
            case Constants.WHAT_INVITE_INFO_SUCC:
                dismissLoading();
                invitationDataBean = (InvitationDataBean) msg.obj;
                initData();
                break;
            case Constants.WHAT_INVITE_USER_FAIL:
                dismissLoading();
                break;
            // Loading stays shown here because the reload that follows ends with
            // WHAT_INVITE_INFO_FAIL or WHAT_INVITE_INFO_SUCC, which dismiss it.
            case Constants.WHAT_INVITE_USER_SUCC:
                // Invite code accepted: reload the invite info
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid());
                APIs.getInstance(getActivity()).getinviteinfoAPI(mHandler, params);
                break;
            default:
                break;
        }
        // After local handling the message is still passed to BaseFragment, and its result is
        // returned.
        return super.handleMessage(msg);
    }

    private void initData() {
        // A null bean, such as a success message with no object, leaves the page body hidden.
        if (invitationDataBean != null) {
            content.setVisibility(View.VISIBLE);
            // Each message line shows its text when non-empty and is made INVISIBLE otherwise,
            // which keeps its space in the layout.
            if (StringUtils.isNotEmpty(invitationDataBean.getMsg1())) {
                tv_msg_1.setText(invitationDataBean.getMsg1());
            } else {
                tv_msg_1.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isNotEmpty(invitationDataBean.getMsg2())) {
                tv_msg_2.setText(invitationDataBean.getMsg2());
            } else {
                tv_msg_2.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isNotEmpty(invitationDataBean.getMsg3())) {
                tv_msg_3.setText(invitationDataBean.getMsg3());
            } else {
                tv_msg_3.setVisibility(View.INVISIBLE);
            }
            // The invite code is a number shown only when positive: 8421 becomes the text 8421
            // through string concatenation, while 0 or a negative value hides the field.
            if (invitationDataBean.getInvitecode() > 0) {
                tv_code.setText(invitationDataBean.getInvitecode() + "");
            } else {
                tv_code.setVisibility(View.INVISIBLE);
            }
            // The listener reads invitationDataBean when clicked, so after a reload it passes the
            // newest share info to the host.
            tv_invite_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onInviteFriend(invitationDataBean.getInviteshareinfo());
                }
            });
            // friendcount picks one of three looks. A count of 0 shows 0 with the suffix and no
            // arrow, and no click handler is set here. A count of 3 shows 3 with the suffix and
            // the arrow, and a click opens the invited-friends list. A negative count hides the
            // whole row.
            int friendcount = invitationDataBean.getFriendcount();
            if (friendcount == 0) {
                iv_invited_arrow.setVisibility(View.INVISIBLE);
                tv_invited_count.setText(friendcount + "位");
            } else if (friendcount > 0) {
                iv_invited_arrow.setVisibility(View.VISIBLE);
                tv_invited_count.setText(friendcount + "位");
                rl_layout_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // InvitedFriendsFragment is added over this fragment and pushed on the back
                        // stack, so Back comes back here without reloading.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .addToBackStack("")
                                .add(R.id.container,
                                        InvitedFriendsFragment.newInstance("", ""),
                                        "invite2").commitAllowingStateLoss();
                    }
                });
            } else {
                rl_layout_2.setVisibility(View.INVISIBLE);
            }
            // No parentinfo means no inviter is recorded yet, so the code entry form is shown and
            // the inviter card is removed with GONE. Otherwise it is the reverse, with the card
            // filled from parentinfo.
            if (invitationDataBean.getParentinfo() == null) {
                rl_layout_3_send_invite_code.setVisibility(View.VISIBLE);
                rl_layout_3_inviteme.setVisibility(View.GONE);
                tv_submit_invite_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank or whitespace-only input only shows a toast. Otherwise the
                        // keyboard is hidden and loading is shown before the request, and the code
                        // is sent as typed along with the uid.
                        if (StringUtils.isNotBlank(et_invite_code.getText().toString())) {
                            hideSoftInput();
                            showLoading();
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid());
                            params.put("invitecode", et_invite_code.getText().toString());
                            APIs.getInstance(getActivity()).getinviteuserAPI(mHandler, params);
                        } else {
                            showToast("请填写邀请码");
                        }
                    }
                });
            } else {
                rl_layout_3_send_invite_code.setVisibility(View.GONE);
                rl_layout_3_inviteme.setVisibility(View.VISIBLE);
                // Same avatar rule as the invited-friends rows: an empty URL falls back to the
                // default image, and any other URL loads asynchronously.
                if (StringUtils.isNotEmpty(invitationDataBean.getParentinfo().getAvatar())) {
                    loadImage(invitationDataBean.getParentinfo().getAvatar(), iv_item_invitation_avatar);
                } else {
                    iv_item_invitation_avatar.setImageResource(R.drawable.default_user_avatar);
                }
                if (StringUtils.isNotEmpty(invitationDataBean.getParentinfo().getNick())) {
                    tv_item_invitation_username.setText(invitationDataBean.getParentinfo().getNick());
                } else {
                    tv_item_invitation_username.setText("");
                }
                // The inviter's code is shown after a fixed label prefix, concatenated as is.
                tv_item_invitation_invite_code.setText("邀请码：" + invitationDataBean.getParentinfo().getPinvitecode());
            }
        }
    }

    /**
     * Uses the Application from getActivity(), so it must run while the fragment is attached. The
     * drawable arrives later through the callback, which also makes the ImageView visible.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
