/*
 * Page on HtmlBaseActivity titled from the zxwz string resource; its class name key selects link
 * type 3.
 */
package com.evvivex.elnevex.h5;

import com.android.launcher5.elnevex.R;

public class ZXWZActivity extends HtmlBaseActivity {

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.zxwz);
    }

    @Override
    protected String getPageKey() {
        // The simple class name must equal the key HtmlBaseActivity matches for link type 3.
        return this.getClass().getSimpleName();
    }
}
