// Stand-in for the NetEase IM UI kit's TFragment: the base of the app's fragments, a plain support Fragment.
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;

public abstract class TFragment extends Fragment {
}
