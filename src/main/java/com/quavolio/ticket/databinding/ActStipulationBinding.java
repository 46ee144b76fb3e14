/*
 * Binds the act_stipulation layout, whose only required child is a WebView under a LinearLayout
 * root. inflate builds the layout, and bind checks for that WebView before creating the instance.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ActStipulationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView wvContent;

  private ActStipulationBinding(@NonNull LinearLayout rootView, @NonNull WebView wvContent) {
    this.rootView = rootView;
    this.wvContent = wvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActStipulationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActStipulationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_stipulation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActStipulationBinding bind(@NonNull View rootView) {
    // With a single lookup, a plain if takes the place of a labeled block. A missing wv_content
    // throws a NullPointerException carrying its resource name.
    int id = R.id.wv_content;
    WebView wvContent = ViewBindings.findChildViewById(rootView, id);
    if (wvContent == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast rather than looked up, so it must be a LinearLayout or a ClassCastException
    // follows.
    return new ActStipulationBinding((LinearLayout) rootView, wvContent);
  }
}
