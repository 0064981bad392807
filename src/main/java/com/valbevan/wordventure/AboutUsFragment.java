package com.valbevan.wordventure;

import org.androidannotations.annotations.EFragment;

/**
 * The company's info; its layout holds the text.
 */
@EFragment(R.layout.fragment_about_us)
public class AboutUsFragment extends BaseFragment {
}
