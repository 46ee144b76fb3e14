/*
 * Binds the view_snackbar layout: a RelativeLayout root holding a CardView and a TextView, which
 * bind finds by ID after inflate creates the tree. The mRootView field is a child CardView found
 * by ID, separate from the RelativeLayout that getRoot returns. A child that is not found ends
 * bind with a NullPointerException naming its ID.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ViewSnackbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView mRootView;

  @NonNull
  public final TextView tvSample;

  private ViewSnackbarBinding(@NonNull RelativeLayout rootView, @NonNull CardView mRootView,
      @NonNull TextView tvSample) {
    this.rootView = rootView;
    this.mRootView = mRootView;
    this.tvSample = tvSample;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. Attaching happens next, so root stays the layout's
    // own root.
    View root = inflater.inflate(R.layout.view_snackbar, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSnackbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // mRootView is looked up before tvSample. When both are absent, only the first is reported.
    missingId: {
      id = R.id.mRootView;
      CardView mRootView = ViewBindings.findChildViewById(rootView, id);
      if (mRootView == null) {
        break missingId;
      }

      id = R.id.tvSample;
      TextView tvSample = ViewBindings.findChildViewById(rootView, id);
      if (tvSample == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ViewSnackbarBinding((RelativeLayout) rootView, mRootView, tvSample);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
