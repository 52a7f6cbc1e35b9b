package com.dravevo.base;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the fluent intent builders of the screens. The intent targets getTargetClazz() and is
 * created on first use; every setter of a subclass fills the same instance.
 */
public abstract class BaseIntentBuilder {

    private final Context mContext;
    private Intent mIntent;

    public BaseIntentBuilder(Context context) {
        mContext = context;
    }

    public Intent getIntent() {
        if (mIntent == null) {
            mIntent = new Intent(mContext, getTargetClazz());
        }
        return mIntent;
    }

    protected abstract Class<?> getTargetClazz();
}
