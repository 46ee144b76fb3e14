/*
 * Binds the view_title_left layout. inflate creates the tree, and bind finds a Button and a
 * TextView by ID beneath the LinearLayout root. bind fails with a NullPointerException naming the
 * first ID not found.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ViewTitleLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed Button here, while the same ID binds as ImageButton in ViewTitleRightBinding. Code
   * written against one binding cannot use the other's field unchanged.
   */
  @NonNull
  public final Button btnTitlePrev;

  @NonNull
  public final TextView tvViewTitle;

  private ViewTitleLeftBinding(@NonNull LinearLayout rootView, @NonNull Button btnTitlePrev,
      @NonNull TextView tvViewTitle) {
    this.rootView = rootView;
    this.btnTitlePrev = btnTitlePrev;
    this.tvViewTitle = tvViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done separately, so the
    // returned root is the layout's own.
    View root = inflater.inflate(R.layout.view_title_left, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTitleLeftBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_title_prev;
      // Cast to Button on assignment. A view of an unrelated class with this ID throws
      // ClassCastException rather than reaching the null check.
      Button btnTitlePrev = ViewBindings.findChildViewById(rootView, id);
      if (btnTitlePrev == null) {
        break missingId;
      }

      id = R.id.tv_view_title;
      TextView tvViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvViewTitle == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout's root is not a LinearLayout.
      return new ViewTitleLeftBinding((LinearLayout) rootView, btnTitlePrev, tvViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
