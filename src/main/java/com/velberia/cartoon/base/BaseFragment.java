package com.velberia.cartoon.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velberia.cartoon.R;

/**
 * Base of the list fragments: opens activities with the same slide animations as
 * BaseActivity.startActivityWithAnim.
 */
public class BaseFragment extends Fragment {

    public void openActivity(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }
}
