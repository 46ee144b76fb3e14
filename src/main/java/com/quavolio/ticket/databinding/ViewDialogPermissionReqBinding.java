/*
 * Binds the view_dialog_permission_req layout to typed fields. inflate builds the view tree from
 * the layout resource and passes its root to bind, which looks up twenty-six child views by ID and
 * stores them, with the root, in a new instance whose fields never change. bind can also be called
 * on a root inflated elsewhere. The lookups run in a fixed order and stop at the first ID not
 * found. That ID is reported by resource name in a NullPointerException, so a caller never
 * receives a binding with a null field.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

/**
 * Every public field is final and set once by the private constructor. A binding therefore keeps
 * pointing at the views found when it was built, and inflating the layout again needs a new
 * instance.
 */
public final class ViewDialogPermissionReqBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot with the ConstraintLayout type that bind casts the
   * root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as View rather than a button class, so bind accepts any view class under this ID.
   * Callers that need button-specific methods must cast it themselves.
   */
  @NonNull
  public final View btnSubmit;

  @NonNull
  public final NestedScrollView mainBackground;

  @NonNull
  public final TextView txt01;

  @NonNull
  public final TextView txt02;

  @NonNull
  public final TextView txt03;

  @NonNull
  public final TextView txt05;

  @NonNull
  public final TextView txt06;

  @NonNull
  public final TextView txt062;

  @NonNull
  public final TextView txt07;

  @NonNull
  public final TextView txt072;

  @NonNull
  public final TextView txt08;

  @NonNull
  public final TextView txt09;

  @NonNull
  public final TextView txt12;

  @NonNull
  public final TextView txt13;

  /**
   * txt14 and txt16 are typed View, unlike the TextView fields around them, so their lookups
   * accept a view of any class.
   */
  @NonNull
  public final View txt14;

  @NonNull
  public final TextView txt15;

  @NonNull
  public final View txt16;

  @NonNull
  public final TextView txt17;

  @NonNull
  public final TextView txtNeed06;

  @NonNull
  public final TextView txtNeed07;

  /**
   * Typed View, while the other view fields are ImageView. Any view class with this ID is
   * accepted.
   */
  @NonNull
  public final View view01;

  @NonNull
  public final ImageView view02;

  @NonNull
  public final ImageView view022;

  @NonNull
  public final ImageView view03;

  @NonNull
  public final ImageView view05;

  @NonNull
  public final ImageView viewNeed02;

  /**
   * Private, so instances come only from bind, which calls this only after every lookup has
   * returned a non-null view.
   */
  private ViewDialogPermissionReqBinding(@NonNull ConstraintLayout rootView, @NonNull View btnSubmit,
      @NonNull NestedScrollView mainBackground, @NonNull TextView txt01, @NonNull TextView txt02,
      @NonNull TextView txt03, @NonNull TextView txt05, @NonNull TextView txt06,
      @NonNull TextView txt062, @NonNull TextView txt07, @NonNull TextView txt072,
      @NonNull TextView txt08, @NonNull TextView txt09, @NonNull TextView txt12,
      @NonNull TextView txt13, @NonNull View txt14, @NonNull TextView txt15, @NonNull View txt16,
      @NonNull TextView txt17, @NonNull TextView txtNeed06, @NonNull TextView txtNeed07,
      @NonNull View view01, @NonNull ImageView view02, @NonNull ImageView view022,
      @NonNull ImageView view03, @NonNull ImageView view05, @NonNull ImageView viewNeed02) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.mainBackground = mainBackground;
    this.txt01 = txt01;
    this.txt02 = txt02;
    this.txt03 = txt03;
    this.txt05 = txt05;
    this.txt06 = txt06;
    this.txt062 = txt062;
    this.txt07 = txt07;
    this.txt072 = txt072;
    this.txt08 = txt08;
    this.txt09 = txt09;
    this.txt12 = txt12;
    this.txt13 = txt13;
    this.txt14 = txt14;
    this.txt15 = txt15;
    this.txt16 = txt16;
    this.txt17 = txt17;
    this.txtNeed06 = txtNeed06;
    this.txtNeed07 = txtNeed07;
    this.view01 = view01;
    this.view02 = view02;
    this.view022 = view022;
    this.view03 = view03;
    this.view05 = view05;
    this.viewNeed02 = viewNeed02;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and stays detached until
   * the caller adds it somewhere.
   */
  @NonNull
  public static ViewDialogPermissionReqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogPermissionReqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attachToRoot false so LayoutInflater can build layout params of the
    // parent's type for the root. Attaching happens separately, so root is always the layout's own
    // root and never the parent.
    View root = inflater.inflate(R.layout.view_dialog_permission_req, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogPermissionReqBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks out of this block to the throw below. Only the return at its end
    // leaves bind normally.
    missingId: {
      id = R.id.btn_submit;
      // The generic result is cast to the declared local type on assignment. A view that has the
      // right ID but the wrong class throws ClassCastException here instead of breaking out.
      View btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.mainBackground;
      NestedScrollView mainBackground = ViewBindings.findChildViewById(rootView, id);
      if (mainBackground == null) {
        break missingId;
      }

      id = R.id.txt_01;
      TextView txt01 = ViewBindings.findChildViewById(rootView, id);
      if (txt01 == null) {
        break missingId;
      }

      id = R.id.txt_02;
      TextView txt02 = ViewBindings.findChildViewById(rootView, id);
      if (txt02 == null) {
        break missingId;
      }

      id = R.id.txt_03;
      TextView txt03 = ViewBindings.findChildViewById(rootView, id);
      if (txt03 == null) {
        break missingId;
      }

      id = R.id.txt_05;
      TextView txt05 = ViewBindings.findChildViewById(rootView, id);
      if (txt05 == null) {
        break missingId;
      }

      id = R.id.txt_06;
      TextView txt06 = ViewBindings.findChildViewById(rootView, id);
      if (txt06 == null) {
        break missingId;
      }

      id = R.id.txt_062;
      TextView txt062 = ViewBindings.findChildViewById(rootView, id);
      if (txt062 == null) {
        break missingId;
      }

      id = R.id.txt_07;
      TextView txt07 = ViewBindings.findChildViewById(rootView, id);
      if (txt07 == null) {
        break missingId;
      }

      id = R.id.txt_072;
      TextView txt072 = ViewBindings.findChildViewById(rootView, id);
      if (txt072 == null) {
        break missingId;
      }

      id = R.id.txt_08;
      TextView txt08 = ViewBindings.findChildViewById(rootView, id);
      if (txt08 == null) {
        break missingId;
      }

      id = R.id.txt_09;
      TextView txt09 = ViewBindings.findChildViewById(rootView, id);
      if (txt09 == null) {
        break missingId;
      }

      id = R.id.txt_12;
      TextView txt12 = ViewBindings.findChildViewById(rootView, id);
      if (txt12 == null) {
        break missingId;
      }

      id = R.id.txt_13;
      TextView txt13 = ViewBindings.findChildViewById(rootView, id);
      if (txt13 == null) {
        break missingId;
      }

      id = R.id.txt_14;
      View txt14 = ViewBindings.findChildViewById(rootView, id);
      if (txt14 == null) {
        break missingId;
      }

      id = R.id.txt_15;
      TextView txt15 = ViewBindings.findChildViewById(rootView, id);
      if (txt15 == null) {
        break missingId;
      }

      id = R.id.txt_16;
      View txt16 = ViewBindings.findChildViewById(rootView, id);
      if (txt16 == null) {
        break missingId;
      }

      id = R.id.txt_17;
      TextView txt17 = ViewBindings.findChildViewById(rootView, id);
      if (txt17 == null) {
        break missingId;
      }

      id = R.id.txt_need_06;
      TextView txtNeed06 = ViewBindings.findChildViewById(rootView, id);
      if (txtNeed06 == null) {
        break missingId;
      }

      id = R.id.txt_need_07;
      TextView txtNeed07 = ViewBindings.findChildViewById(rootView, id);
      if (txtNeed07 == null) {
        break missingId;
      }

      id = R.id.view_01;
      View view01 = ViewBindings.findChildViewById(rootView, id);
      if (view01 == null) {
        break missingId;
      }

      id = R.id.view_02;
      ImageView view02 = ViewBindings.findChildViewById(rootView, id);
      if (view02 == null) {
        break missingId;
      }

      id = R.id.view_022;
      ImageView view022 = ViewBindings.findChildViewById(rootView, id);
      if (view022 == null) {
        break missingId;
      }

      id = R.id.view_03;
      ImageView view03 = ViewBindings.findChildViewById(rootView, id);
      if (view03 == null) {
        break missingId;
      }

      id = R.id.view_05;
      ImageView view05 = ViewBindings.findChildViewById(rootView, id);
      if (view05 == null) {
        break missingId;
      }

      id = R.id.view_need_02;
      ImageView viewNeed02 = ViewBindings.findChildViewById(rootView, id);
      if (viewNeed02 == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout. Any other root class throws
      // ClassCastException even when all twenty-six children were found.
      return new ViewDialogPermissionReqBinding((ConstraintLayout) rootView, btnSubmit,
          mainBackground, txt01, txt02, txt03, txt05, txt06, txt062, txt07, txt072, txt08,
          txt09, txt12, txt13, txt14, txt15, txt16, txt17, txtNeed06, txtNeed07, view01, view02,
          view022, view03, view05, viewNeed02);
    }
    // Example: if only txt_05 is absent, the lookups from btn_submit through txt_03 succeed and
    // the break happens with id set to R.id.txt_05. The message then carries that ID's name in
    // package:type/entry form, and no later lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
