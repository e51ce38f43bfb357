// Written by hand the way view binding generates it, over res/layout/activity_message.xml.
package br.gov.mg.policiamilitar.telefonescorporativos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import br.gov.mg.policiamilitar.telefonescorporativos.R;

/**
 * Holds the views of the activity_message layout: a LinearLayout root, the included message
 * content as a ContentMessageBinding, and the toolbar.
 */
public final class ActivityMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentMessageBinding content;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private constructor; inflate and bind are the only ways to build one.
   */
  private ActivityMessageBinding(@NonNull LinearLayout rootView, @NonNull ContentMessageBinding content,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached until the caller attaches it, for
    // example with setContentView.
    return bind(inflater.inflate(R.layout.activity_message, null, false));
  }

  @NonNull
  public static ActivityMessageBinding bind(@NonNull View rootView) {
    // Casts the root to LinearLayout and hands the view found under id content to
    // ContentMessageBinding.bind, which needs it to be a FrameLayout.
    return new ActivityMessageBinding((LinearLayout) rootView,
        ContentMessageBinding.bind(rootView.findViewById(R.id.content)),
        rootView.findViewById(R.id.toolbar));
  }
}
