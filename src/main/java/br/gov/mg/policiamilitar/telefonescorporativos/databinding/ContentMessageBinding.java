// Written by hand the way view binding generates it, over res/layout/content_message.xml.
package br.gov.mg.policiamilitar.telefonescorporativos.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import br.gov.mg.policiamilitar.telefonescorporativos.R;

/**
 * Holds the views of content_message: the empty-list panel and the messages list inside a
 * swipe-refresh layout. ActivityMessageBinding.bind builds it from its content view.
 */
public final class ContentMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout llEmptyList;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private; instances come only from bind.
   */
  private ContentMessageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout llEmptyList,
      @NonNull RecyclerView rvMessages, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.llEmptyList = llEmptyList;
    this.rvMessages = rvMessages;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMessageBinding bind(@NonNull View rootView) {
    // The root passed in must be a FrameLayout or the cast throws. The three children are found by
    // id beneath that root.
    return new ContentMessageBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.llEmptyList), rootView.findViewById(R.id.rvMessages),
        rootView.findViewById(R.id.swipeRefreshLayout));
  }
}
