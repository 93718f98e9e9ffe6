/*
 * Supplies a custom action view for a menu item. The layout is inflated once in the constructor,
 * and that same view is returned whenever the menu asks for it. The getters expose its image and
 * count text, so callers can attach click handling and update the count.
 */
package com.galratra.spreadbeauty.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.spreadbeauty.R;

public class MainActionbarMessageItemProvider extends ActionProvider {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private View rootView;
    private ImageView messageBT;
    private TextView message_count_TV;

    public MainActionbarMessageItemProvider(Context context) {
        super(context);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // Inflated without a parent, so the root's layout attributes are not applied here; the
        // menu host that adds the view assigns its layout parameters.
        rootView = mLayoutInflater.inflate(
                R.layout.main_actionbar_message_provider_view, null);
        messageBT = (ImageView) rootView.findViewById(R.id.messageBT);
        message_count_TV = (TextView) rootView
                .findViewById(R.id.message_count_TV);
    }

    @Override
    public View onCreateActionView() {
        // Returns the instance built in the constructor on every call, so changes made through the
        // getters show in the menu.
        return rootView;
    }

    public ImageView getMessageBT() {
        return messageBT;
    }

    public TextView getMessage_count_TV() {
        return message_count_TV;
    }

    /**
     * Replaces only the stored reference; the inflated layout keeps its own count view, and later
     * calls to getMessage_count_TV return the passed view.
     */
    public void setMessage_count_TV(TextView message_count_TV) {
        this.message_count_TV = message_count_TV;
    }

}
