/*
 * Base type for the app's main fragments; adds nothing to BaseFragment.
 */
package com.example.recorder.app.base;

import cn.ixtatia.base.ui.base.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment {
}
