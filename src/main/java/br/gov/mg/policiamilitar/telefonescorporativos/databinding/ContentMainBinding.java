// Written by hand the way view binding generates it, over res/layout/content_main.xml.
package br.gov.mg.policiamilitar.telefonescorporativos.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import br.gov.mg.policiamilitar.telefonescorporativos.R;

/**
 * Holds the views of content_main: the update button, the IMEI label and text field, the
 * empty-list panel, and the contacts list inside a swipe-refresh layout. It has no inflate method
 * because ActivityMainBinding.bind builds it from the view with id content.
 */
public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final TextView imeiAparelho;

  @NonNull
  public final LinearLayout llEmptyList;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final EditText txtImeiDevice;

  /**
   * Private; bind is the only way to build one, so every field comes from a lookup under one root.
   */
  private ContentMainBinding(@NonNull FrameLayout rootView, @NonNull Button btnUpdate,
      @NonNull TextView imeiAparelho, @NonNull LinearLayout llEmptyList,
      @NonNull RecyclerView rvContacts, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull EditText txtImeiDevice) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.imeiAparelho = imeiAparelho;
    this.llEmptyList = llEmptyList;
    this.rvContacts = rvContacts;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.txtImeiDevice = txtImeiDevice;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Each child is looked up by id under the given root only. The root must be a FrameLayout, or
    // the cast throws ClassCastException. A missing id yields null despite the NonNull fields.
    return new ContentMainBinding((FrameLayout) rootView, rootView.findViewById(R.id.btnUpdate),
        rootView.findViewById(R.id.imeiAparelho), rootView.findViewById(R.id.llEmptyList),
        rootView.findViewById(R.id.rvContacts), rootView.findViewById(R.id.swipeRefreshLayout),
        rootView.findViewById(R.id.txtImeiDevice));
  }
}
