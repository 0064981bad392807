/*
 * Subclass of MainMenuFragment that wires up its view and click handlers. onCreate registers this
 * fragment with a notifier owned by this instance, and onCreateView keeps or inflates the content
 * view. onViewCreated then fires that notifier so onViewChanged can find the four buttons, attach
 * listeners that call the matching touched methods, and call setupViews. The nested builder
 * creates this subclass, so the wiring is always present.
 */
package com.valbevan.wordventure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainMenuFragment_
    extends MainMenuFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own while init_ runs, so its
        // registration lands on onViewChangedNotifier_, and the old notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the stored content view and return null rather than throwing before
        // onCreateView or after onDestroyView.
        return contentView_ == null?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins. fragment_main_menu is inflated only when super returns
        // null, with attachToRoot false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference releases the old hierarchy and makes internalFindViewById return
        // null until the view is recreated.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainMenuFragment_.FragmentBuilder_ builder() {
        return new MainMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A button missing from the layout yields null and simply gets no listener.
        View view_buttonNewWordventure = hasViews.internalFindViewById(R.id.buttonNewWordventure);
        View view_buttonReadWordventure = hasViews.internalFindViewById(R.id.buttonReadWordventure);
        View view_buttonGetMoreWordventures = hasViews.internalFindViewById(R.id.buttonGetMoreWordventures);
        View view_button_company_info = hasViews.internalFindViewById(R.id.button_company_info);

        if (view_buttonNewWordventure != null) {
            view_buttonNewWordventure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainMenuFragment_.this.touchedButtonNewWordventure();
                }
            });
        }

        if (view_buttonReadWordventure != null) {
            view_buttonReadWordventure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainMenuFragment_.this.touchedButtonReadWordventure();
                }
            });
        }

        if (view_buttonGetMoreWordventures != null) {
            view_buttonGetMoreWordventures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainMenuFragment_.this.touchedButtonGetMoreWordventures();
                }
            });
        }

        if (view_button_company_info != null) {
            view_button_company_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainMenuFragment_.this.touchedButtonCompanyInfo();
                }
            });
        }

        setupViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<MainMenuFragment_.FragmentBuilder_, MainMenuFragment> {


        @Override
        public MainMenuFragment build() {
            // The instance is this subclass, and the arguments collected by the builder become its
            // arguments.
            MainMenuFragment_ fragment_ = new MainMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
