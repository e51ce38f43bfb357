// Written by hand the way view binding generates it, over res/layout/activity_main.xml.
package br.gov.mg.policiamilitar.telefonescorporativos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import br.gov.mg.policiamilitar.telefonescorporativos.R;

/**
 * Holds the views of the activity_main layout: its LinearLayout root, the included content layout
 * wrapped in its own ContentMainBinding, and the toolbar.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentMainBinding content;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from inflate or bind.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ContentMainBinding content,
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
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must put getRoot() on screen
    // itself, for example through setContentView.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The root must be a LinearLayout or the cast throws ClassCastException, and the child with id
    // content must exist and be a FrameLayout, since ContentMainBinding.bind casts it.
    return new ActivityMainBinding((LinearLayout) rootView,
        ContentMainBinding.bind(rootView.findViewById(R.id.content)),
        rootView.findViewById(R.id.toolbar));
  }
}
