/*
 * Binds the activity_external_web layout: a RelativeLayout root and a WebView inside it. bind
 * looks up the WebView by ID and builds the binding, or throws a NullPointerException naming that
 * ID when the WebView is absent.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ActivityExternalWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the root itself, so this field and getRoot() return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout webviewFrame;

  @NonNull
  public final WebView wvContentSub;

  private ActivityExternalWebBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout webviewFrame, @NonNull WebView wvContentSub) {
    this.rootView = rootView;
    this.webviewFrame = webviewFrame;
    this.wvContentSub = wvContentSub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExternalWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_external_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup. A root that is not a RelativeLayout therefore fails with
      // ClassCastException before the WebView is checked.
      RelativeLayout webviewFrame = (RelativeLayout) rootView;

      id = R.id.wv_content_sub;
      WebView wvContentSub = ViewBindings.findChildViewById(rootView, id);
      if (wvContentSub == null) {
        break missingId;
      }

      // Reached only when wv_content_sub was found. rootView is passed twice, once as the root and
      // once as webviewFrame.
      return new ActivityExternalWebBinding((RelativeLayout) rootView, webviewFrame, wvContentSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
