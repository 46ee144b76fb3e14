/*
 * Gives typed access to the act_noti layout: two checkboxes, the marketing title and description
 * texts, a RelativeLayout container and the root LinearLayout. inflate builds the layout and
 * passes its root to bind. bind checks each child in turn and throws a NullPointerException naming
 * the first ID it cannot find.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ActNotiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbMarketingPush;

  @NonNull
  public final CheckBox cbNotiPush;

  /**
   * Same LinearLayout as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final LinearLayout mRootView;

  @NonNull
  public final TextView tvMarketingPushDescribe;

  @NonNull
  public final TextView tvMarketingPushTitle;

  @NonNull
  public final RelativeLayout viewNotiPush;

  private ActNotiBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbMarketingPush,
      @NonNull CheckBox cbNotiPush, @NonNull LinearLayout mRootView,
      @NonNull TextView tvMarketingPushDescribe, @NonNull TextView tvMarketingPushTitle,
      @NonNull RelativeLayout viewNotiPush) {
    this.rootView = rootView;
    this.cbMarketingPush = cbMarketingPush;
    this.cbNotiPush = cbNotiPush;
    this.mRootView = mRootView;
    this.tvMarketingPushDescribe = tvMarketingPushDescribe;
    this.tvMarketingPushTitle = tvMarketingPushTitle;
    this.viewNotiPush = viewNotiPush;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNotiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNotiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens on the next line and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_noti, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNotiBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out of this block leaves id on the missing view.
    missingId: {
      id = R.id.cb_marketing_push;
      CheckBox cbMarketingPush = ViewBindings.findChildViewById(rootView, id);
      if (cbMarketingPush == null) {
        break missingId;
      }

      id = R.id.cb_noti_push;
      CheckBox cbNotiPush = ViewBindings.findChildViewById(rootView, id);
      if (cbNotiPush == null) {
        break missingId;
      }

      // The cast comes after both checkbox lookups. A missing checkbox is therefore reported as a
      // NullPointerException even when the root is not a LinearLayout; otherwise, such a root
      // throws ClassCastException here.
      LinearLayout mRootView = (LinearLayout) rootView;

      id = R.id.tv_marketingPushDescribe;
      TextView tvMarketingPushDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketingPushDescribe == null) {
        break missingId;
      }

      id = R.id.tv_marketingPushTitle;
      TextView tvMarketingPushTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketingPushTitle == null) {
        break missingId;
      }

      id = R.id.view_noti_push;
      RelativeLayout viewNotiPush = ViewBindings.findChildViewById(rootView, id);
      if (viewNotiPush == null) {
        break missingId;
      }

      return new ActNotiBinding((LinearLayout) rootView, cbMarketingPush, cbNotiPush, mRootView,
          tvMarketingPushDescribe, tvMarketingPushTitle, viewNotiPush);
    }
    // For example, if cb_noti_push is absent, id equals R.id.cb_noti_push and the message ends
    // with its resource name, even when later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
