/*
 * Main menu screen whose four buttons each open another screen, either by starting a new
 * NavControllerActivity rooted at it or by pushing it onto the current navigation stack.
 */
package com.valbevan.wordventure;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_main_menu)
public class MainMenuFragment extends BaseFragment {



    /**
     * Starts a separate activity with the template list as its root, and launch swaps the null
     * arguments for a BundleBuilder bundle.
     */
    @Click(R.id.buttonNewWordventure)
    protected void touchedButtonNewWordventure() {
        NavControllerActivity.launch(this, null, StoryTemplateListFragment_.class);
    }

    @Click(R.id.buttonReadWordventure)
    protected void touchedButtonReadWordventure() {
        getNavController().pushFragment(SavedStoriesFragment_.builder().build());
    }

    @Click(R.id.buttonGetMoreWordventures)
    protected void touchedButtonGetMoreWordventures() {
        getNavController().pushFragment(ProductListFragment_.builder().build());
    }

    @Click(R.id.button_company_info)
    protected void touchedButtonCompanyInfo() {
        NavControllerActivity.launch(this, null, AboutUsFragment_.class);
    }
}
