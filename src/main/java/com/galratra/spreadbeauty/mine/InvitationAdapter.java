/*
 * Adapts a list of MyInvitationSubDataBean entries to ListView rows showing each invited user's
 * avatar, nickname and region. getView fills a freshly inflated row on each call and starts avatar
 * downloads through the application's AsyncImageLoader. The loader's callback fills that row's
 * ImageView later. The list is swapped in through setData.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.MyInvitationSubDataBean;
import com.galratra.spreadbeauty.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InvitationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private List<MyInvitationSubDataBean> data = new ArrayList<MyInvitationSubDataBean>();
    private LayoutInflater mInflater;

    public InvitationAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyInvitationSubDataBean item = data.get(position);
        // A new row is inflated on every call without a parent, and convertView is not reused.
        View view = mInflater.inflate(R.layout.item_myinvitation, null);
        final ImageView iv_item_invitation_avatar = (ImageView) view.findViewById(R.id.iv_item_invitation_avatar);
        // A null or empty avatar URL gets the bundled default image; any other URL is fetched
        // asynchronously.
        if (StringUtils.isNotEmpty(item.getAvatar())) {
            loadImage(item.getAvatar(), iv_item_invitation_avatar);
        } else {
            iv_item_invitation_avatar.setImageResource(R.drawable.default_user_avatar);
        }
        TextView tv_item_invitation_username = (TextView) view.findViewById(R.id.tv_item_invitation_username);
        // Empty text is set explicitly, so a missing nick or region shows blank rather than
        // whatever the layout holds.
        if (StringUtils.isNotEmpty(item.getNick())) {
            tv_item_invitation_username.setText(item.getNick());
        } else {
            tv_item_invitation_username.setText("");
        }
        TextView tv_item_invitation_region = (TextView) view.findViewById(R.id.tv_item_invitation_region);
        if (StringUtils.isNotEmpty(item.getRegion())) {
            tv_item_invitation_region.setText(item.getRegion());
        } else {
            tv_item_invitation_region.setText("");
        }
        return view;
    }

    public List<MyInvitationSubDataBean> getData() {
        return data;
    }

    /**
     * Stores the given list itself and does not notify observers, so callers set data before
     * attaching the adapter, as InvitedFriendsFragment does.
     */
    public void setData(List<MyInvitationSubDataBean> data) {
        this.data = data;
    }

    /**
     * The application context must be a GlobalVariable, or the cast throws ClassCastException. The
     * callback makes the view visible and then sets the loaded drawable.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) context.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });

    }
}
