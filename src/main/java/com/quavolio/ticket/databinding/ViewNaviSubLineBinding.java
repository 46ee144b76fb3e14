/*
 * Wraps the view_navi_sub_line layout, which exposes no child views. The binding holds only its
 * LinearLayout root, so bind does no ID lookups and only checks and casts the root.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quavolio.ticket.R;

public final class ViewNaviSubLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewNaviSubLineBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNaviSubLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNaviSubLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives only layout params. If attachToParent is true, parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.view_navi_sub_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNaviSubLineBinding bind(@NonNull View rootView) {
    // A null root would pass the cast below and give a binding whose getRoot returns null. This
    // check fails early instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayout throws ClassCastException.
    return new ViewNaviSubLineBinding((LinearLayout) rootView);
  }
}
