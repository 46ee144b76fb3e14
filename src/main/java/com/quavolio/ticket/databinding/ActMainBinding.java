/*
 * Holds typed references to the views of the act_main layout, so callers reach the web views, tab
 * icons, loading indicators and title bar without looking each one up by ID. Both inflate
 * overloads build that layout and pass its root to bind. bind finds every required child, wraps
 * the included title bar in its own binding, and builds the instance through the private
 * constructor. An instance exists only when every required view was found; otherwise bind throws a
 * NullPointerException naming the first missing ID.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.quavolio.ticket.R;

public final class ActMainBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as flMainContainer, because bind takes both from the
   * root view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Not a separate child: it is the root FrameLayout itself, so changes made through this field
   * act on the root of the layout.
   */
  @NonNull
  public final FrameLayout flMainContainer;

  @NonNull
  public final ImageView ivTabBack;

  @NonNull
  public final ImageView ivTabGenre;

  @NonNull
  public final ImageView ivTabHome;

  @NonNull
  public final ImageView ivTabNext;

  @NonNull
  public final ImageView ivTabRefresh;

  @NonNull
  public final ImageView ivTabSearch;

  @NonNull
  public final ImageView ivTabSetting;

  @NonNull
  public final ImageView ivTabTop;

  @NonNull
  public final RelativeLayout llSubWebViewBase;

  @NonNull
  public final LinearLayout llSubWebViewContainer;

  @NonNull
  public final LinearLayout llTabMenu;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RelativeLayout rlMain;

  /**
   * Holds a binding for the included title bar rather than a plain View, and the title bar's own
   * children are reached through it.
   */
  @NonNull
  public final ViewTitleRightBinding viewTitlbar;

  @NonNull
  public final WebView wvContent;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActMainBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull FrameLayout flMainContainer,
      @NonNull ImageView ivTabBack, @NonNull ImageView ivTabGenre, @NonNull ImageView ivTabHome,
      @NonNull ImageView ivTabNext, @NonNull ImageView ivTabRefresh, @NonNull ImageView ivTabSearch,
      @NonNull ImageView ivTabSetting, @NonNull ImageView ivTabTop,
      @NonNull RelativeLayout llSubWebViewBase, @NonNull LinearLayout llSubWebViewContainer,
      @NonNull LinearLayout llTabMenu, @NonNull ProgressBar pbLoading,
      @NonNull RelativeLayout rlMain, @NonNull ViewTitleRightBinding viewTitlbar,
      @NonNull WebView wvContent) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.flMainContainer = flMainContainer;
    this.ivTabBack = ivTabBack;
    this.ivTabGenre = ivTabGenre;
    this.ivTabHome = ivTabHome;
    this.ivTabNext = ivTabNext;
    this.ivTabRefresh = ivTabRefresh;
    this.ivTabSearch = ivTabSearch;
    this.ivTabSetting = ivTabSetting;
    this.ivTabTop = ivTabTop;
    this.llSubWebViewBase = llSubWebViewBase;
    this.llSubWebViewContainer = llSubWebViewContainer;
    this.llTabMenu = llTabMenu;
    this.pbLoading = pbLoading;
    this.rlMain = rlMain;
    this.viewTitlbar = viewTitlbar;
    this.wvContent = wvContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given layout params from a container,
    // so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that suit the
    // parent while leaving attachment to the next step. If attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(R.layout.act_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMainBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below. id is set
    // before each lookup, so when the block is left it always holds the ID that was not found.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById only searches the root's
      // children. A root that is not a FrameLayout throws ClassCastException here, but only after
      // animation_view was found.
      FrameLayout flMainContainer = (FrameLayout) rootView;

      id = R.id.iv_tab_back;
      ImageView ivTabBack = ViewBindings.findChildViewById(rootView, id);
      if (ivTabBack == null) {
        break missingId;
      }

      id = R.id.iv_tab_genre;
      ImageView ivTabGenre = ViewBindings.findChildViewById(rootView, id);
      if (ivTabGenre == null) {
        break missingId;
      }

      id = R.id.iv_tab_home;
      ImageView ivTabHome = ViewBindings.findChildViewById(rootView, id);
      if (ivTabHome == null) {
        break missingId;
      }

      id = R.id.iv_tab_next;
      ImageView ivTabNext = ViewBindings.findChildViewById(rootView, id);
      if (ivTabNext == null) {
        break missingId;
      }

      id = R.id.iv_tab_refresh;
      ImageView ivTabRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivTabRefresh == null) {
        break missingId;
      }

      id = R.id.iv_tab_search;
      ImageView ivTabSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivTabSearch == null) {
        break missingId;
      }

      id = R.id.iv_tab_setting;
      ImageView ivTabSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivTabSetting == null) {
        break missingId;
      }

      id = R.id.iv_tab_top;
      ImageView ivTabTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTabTop == null) {
        break missingId;
      }

      id = R.id.ll_subWebViewBase;
      RelativeLayout llSubWebViewBase = ViewBindings.findChildViewById(rootView, id);
      if (llSubWebViewBase == null) {
        break missingId;
      }

      id = R.id.ll_subWebViewContainer;
      LinearLayout llSubWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSubWebViewContainer == null) {
        break missingId;
      }

      id = R.id.ll_tab_menu;
      LinearLayout llTabMenu = ViewBindings.findChildViewById(rootView, id);
      if (llTabMenu == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rl_main;
      RelativeLayout rlMain = ViewBindings.findChildViewById(rootView, id);
      if (rlMain == null) {
        break missingId;
      }

      id = R.id.view_titlbar;
      View viewTitlbar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitlbar == null) {
        break missingId;
      }
      // The title bar is found as a plain View and then handed to ViewTitleRightBinding. An
      // exception raised there stops bind before wv_content is checked.
      ViewTitleRightBinding binding_viewTitlbar = ViewTitleRightBinding.bind(viewTitlbar);

      id = R.id.wv_content;
      WebView wvContent = ViewBindings.findChildViewById(rootView, id);
      if (wvContent == null) {
        break missingId;
      }

      return new ActMainBinding((FrameLayout) rootView, animationView, flMainContainer, ivTabBack,
          ivTabGenre, ivTabHome, ivTabNext, ivTabRefresh, ivTabSearch, ivTabSetting, ivTabTop,
          llSubWebViewBase, llSubWebViewContainer, llTabMenu, pbLoading, rlMain, binding_viewTitlbar,
          wvContent);
    }
    // Turns the numeric ID left in id into its resource name for the message. Checks run in field
    // order, so only the first missing view is reported. For example, with both iv_tab_back and
    // wv_content absent, id still holds R.id.iv_tab_back, and the message names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
