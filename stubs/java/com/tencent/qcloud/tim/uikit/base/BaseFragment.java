// Stand-in for TUIKit (com.tencent.qcloud.tim.uikit.base): base of TUIKit's fragments.
package com.tencent.qcloud.tim.uikit.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragment extends Fragment {
    /** Back to the previous fragment, or closes the activity when there is none. */
    public void backward() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else if (getActivity() != null) getActivity().finish();
    }
}
