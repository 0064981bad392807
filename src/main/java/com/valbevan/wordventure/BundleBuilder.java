package com.valbevan.wordventure;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Builds the arguments that NavControllerActivity.launch hands to a new activity's root fragment,
 * with the same arg(...) calls as the fragments' own builders.
 */
public class BundleBuilder extends FragmentBuilder<BundleBuilder, Bundle> {

    @Override
    public Bundle build() {
        return args;
    }
}
