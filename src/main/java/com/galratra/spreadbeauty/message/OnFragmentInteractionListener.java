package com.galratra.spreadbeauty.message;

import android.os.Bundle;

/**
 * Lets an interaction in a fragment be communicated to its activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * Called with a bundle describing what happened in the fragment.
     */
    public void onFragmentInteraction(Bundle bundle);
}
