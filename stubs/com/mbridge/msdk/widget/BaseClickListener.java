// Stand-in for the ad SDK's click listener base (the ad SDK is not rebuilt here).
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
