package com.galratra.spreadbeauty.mine;

import android.os.Bundle;

/**
 * Lets the fragments of the mine screens (and the shake fragments) pass requests to their host
 * activity as a bundle (showToast, setTitle, hideSoftInput, showLoading, dismissLoading, ...).
 */
public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Bundle bundle);
}
