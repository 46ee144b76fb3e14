/*
 * Binds the view_dialog_prompt layout. inflate builds it from the resource and hands the root to
 * bind, which finds an EditText and a TextView by ID and wraps them with the LinearLayout root. A
 * missing child ends bind with a NullPointerException that names its ID.
 */
package com.quavolio.ticket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavolio.ticket.R;

public final class ViewDialogPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etDialogEdit;

  @NonNull
  public final TextView tvDialogMsg;

  private ViewDialogPromptBinding(@NonNull LinearLayout rootView, @NonNull EditText etDialogEdit,
      @NonNull TextView tvDialogMsg) {
    this.rootView = rootView;
    this.etDialogEdit = etDialogEdit;
    this.tvDialogMsg = tvDialogMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to give the root matching layout params. Attaching is done in the
    // next step, so the returned root is the layout's own.
    View root = inflater.inflate(R.layout.view_dialog_prompt, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogPromptBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // The edit field is looked up before the message. If both are absent, only et_dialog_edit is
    // named, because the first failure breaks out.
    missingId: {
      id = R.id.et_dialog_edit;
      EditText etDialogEdit = ViewBindings.findChildViewById(rootView, id);
      if (etDialogEdit == null) {
        break missingId;
      }

      id = R.id.tv_dialog_msg;
      TextView tvDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMsg == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ViewDialogPromptBinding((LinearLayout) rootView, etDialogEdit, tvDialogMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
