/*
 * Shows the list of friends the logged-in user has invited. The fragment is added on top of the
 * invite page. Once the activity exists it sets the title, shows loading and requests the
 * invitation list. handleMessage attaches an InvitationAdapter only when the reply holds at least
 * one entry; otherwise the list stays hidden. Title, loading and other host actions go through
 * OnFragmentInteractionListener as one-key Bundles.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.BaseFragment;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.MyInvitationDataBean;

import java.util.HashMap;

public class InvitedFriendsFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach. It is null after onDetach, when every helper becomes a
     * no-op.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InvitedFriendsFragment.
     */
    public static InvitedFriendsFragment newInstance(String param1, String param2) {
        InvitedFriendsFragment fragment = new InvitedFriendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InvitedFriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invite_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes taps, so they do not fall through to InviteCodeFragment's
        // views, which stay in place under this added fragment.
        view.setClickable(true);
        listView = (ListView) view.findViewById(R.id.lv_invitation);
        // The list starts INVISIBLE and is shown only after a non-empty reply.
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, after onAttach has set mListener, because setTitle sends nothing
        // without a listener.
        setTitle("我已邀请的好友");
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        // Same uid lookup as the invite page; it assumes login data and user info are present.
        params.put("uid", ((GlobalVariable) getActivity().getApplication()).getLoginData().getUser_info().getUid());
        APIs.getInstance(getActivity()).getmyinvitationAPI(mHandler, params);
    }

    /**
     * Passes the title to the host under the setTitle key, following the same one-key Bundle
     * pattern as the other helpers.
     */
    public void setTitle(String title) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("setTitle", title);
            mListener.onFragmentInteraction(bundle);
        }
    }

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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows so the error names the host activity that lacks the listener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the title shown by InviteCodeFragment; this must run before mListener is
        // cleared, because setTitle does nothing without a listener.
        setTitle("邀请好友");
        mListener = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // WHAT_MY_INVITATION_SUCC carries a MyInvitationDataBean.
            case Constants.WHAT_MY_INVITATION_FAIL:
                dismissLoading();
                break;
            case Constants.WHAT_MY_INVITATION_SUCC:
                dismissLoading();
                MyInvitationDataBean dataBean = (MyInvitationDataBean) msg.obj;
                // An absent bean, a null list or an empty list all leave the list hidden. With,
                // say, 4 entries, a new adapter is built and the list is shown.
                if (dataBean != null && dataBean.getInvitation() != null && dataBean.getInvitation().size() > 0) {
                    InvitationAdapter adapter = new InvitationAdapter(getActivity());
                    // Data is set before setAdapter, so the adapter, which does not notify on
                    // setData, is read with its rows from the start.
                    adapter.setData(dataBean.getInvitation());
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
        // After local handling the message also goes to BaseFragment, whose result is returned.
        return super.handleMessage(msg);
    }

}
