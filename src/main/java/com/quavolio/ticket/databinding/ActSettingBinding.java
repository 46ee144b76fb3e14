/*
 * Gives typed access to the act_setting layout: one LinearLayout and four TextViews under a
 * LinearLayout root. Callers either inflate it through one of the two overloads or bind a view
 * tree that already exists. bind resolves every child by ID and builds the binding only when all
 * five exist.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ActSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSettingCs;

  @NonNull
  public final TextView tvSettingNoti;

  @NonNull
  public final TextView tvSettingStipulation;

  @NonNull
  public final TextView tvSettingUpdate;

  @NonNull
  public final TextView tvSettingVersion;

  /**
   * Private, so only bind creates instances, and only after each argument was found.
   */
  private ActSettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llSettingCs,
      @NonNull TextView tvSettingNoti, @NonNull TextView tvSettingStipulation,
      @NonNull TextView tvSettingUpdate, @NonNull TextView tvSettingVersion) {
    this.rootView = rootView;
    this.llSettingCs = llSettingCs;
    this.tvSettingNoti = tvSettingNoti;
    this.tvSettingStipulation = tvSettingStipulation;
    this.tvSettingUpdate = tvSettingUpdate;
    this.tvSettingVersion = tvSettingVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the next step decides attachment. Calling with
    // attachToParent true and a null parent fails in addView.
    View root = inflater.inflate(R.layout.act_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSettingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order. The first null result leaves the block with id still holding
    // that view's ID.
    missingId: {
      id = R.id.ll_setting_cs;
      LinearLayout llSettingCs = ViewBindings.findChildViewById(rootView, id);
      if (llSettingCs == null) {
        break missingId;
      }

      id = R.id.tv_setting_noti;
      TextView tvSettingNoti = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingNoti == null) {
        break missingId;
      }

      id = R.id.tv_setting_stipulation;
      TextView tvSettingStipulation = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingStipulation == null) {
        break missingId;
      }

      id = R.id.tv_setting_update;
      TextView tvSettingUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingUpdate == null) {
        break missingId;
      }

      id = R.id.tv_setting_version;
      TextView tvSettingVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingVersion == null) {
        break missingId;
      }

      // The root of the tree must be a LinearLayout. Any other root type throws ClassCastException
      // here, after all five children were found.
      return new ActSettingBinding((LinearLayout) rootView, llSettingCs, tvSettingNoti,
          tvSettingStipulation, tvSettingUpdate, tvSettingVersion);
    }
    // getResourceName gives the readable name for the message. For example, a missing
    // tv_setting_update yields a message ending in that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
