/*
 * Binds the view_navi_sub layout, whose LinearLayout root holds six TextViews that bind looks up
 * by ID in a fixed order before it builds the binding. inflate is the usual entry: it creates the
 * view tree, attaches it to a parent if asked, then delegates to bind. A child that is not found
 * ends bind with a NullPointerException carrying that ID's resource name, so a returned binding
 * has all six fields set.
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

public final class ViewNaviSubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNaviSubAct;

  @NonNull
  public final TextView tvNaviSubClassic;

  @NonNull
  public final TextView tvNaviSubConcert;

  @NonNull
  public final TextView tvNaviSubExhibition;

  @NonNull
  public final TextView tvNaviSubFamily;

  @NonNull
  public final TextView tvNaviSubMusical;

  /**
   * Private; bind is the only caller, and it calls this only after each of the six lookups
   * returned a view.
   */
  private ViewNaviSubBinding(@NonNull LinearLayout rootView, @NonNull TextView tvNaviSubAct,
      @NonNull TextView tvNaviSubClassic, @NonNull TextView tvNaviSubConcert,
      @NonNull TextView tvNaviSubExhibition, @NonNull TextView tvNaviSubFamily,
      @NonNull TextView tvNaviSubMusical) {
    this.rootView = rootView;
    this.tvNaviSubAct = tvNaviSubAct;
    this.tvNaviSubClassic = tvNaviSubClassic;
    this.tvNaviSubConcert = tvNaviSubConcert;
    this.tvNaviSubExhibition = tvNaviSubExhibition;
    this.tvNaviSubFamily = tvNaviSubFamily;
    this.tvNaviSubMusical = tvNaviSubMusical;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root has no layout params from a container until the caller adds it.
   */
  @NonNull
  public static ViewNaviSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNaviSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here. Attaching is a separate step, so the result is
    // always the layout's own root.
    View root = inflater.inflate(R.layout.view_navi_sub, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNaviSubBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Example: if tv_navi_sub_exhibition is absent, the first three lookups succeed and id holds
    // its ID when the break happens. The exception names it, and the family and musical lookups
    // never run.
    missingId: {
      id = R.id.tv_navi_sub_act;
      // The found view is cast to TextView on assignment, so a view of another class under this ID
      // throws ClassCastException.
      TextView tvNaviSubAct = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubAct == null) {
        break missingId;
      }

      id = R.id.tv_navi_sub_classic;
      TextView tvNaviSubClassic = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubClassic == null) {
        break missingId;
      }

      id = R.id.tv_navi_sub_concert;
      TextView tvNaviSubConcert = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubConcert == null) {
        break missingId;
      }

      id = R.id.tv_navi_sub_exhibition;
      TextView tvNaviSubExhibition = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubExhibition == null) {
        break missingId;
      }

      id = R.id.tv_navi_sub_family;
      TextView tvNaviSubFamily = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubFamily == null) {
        break missingId;
      }

      id = R.id.tv_navi_sub_musical;
      TextView tvNaviSubMusical = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviSubMusical == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ViewNaviSubBinding((LinearLayout) rootView, tvNaviSubAct, tvNaviSubClassic,
          tvNaviSubConcert, tvNaviSubExhibition, tvNaviSubFamily, tvNaviSubMusical);
    }
    // getResourceName turns the int ID into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
