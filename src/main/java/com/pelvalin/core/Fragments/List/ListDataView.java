/*
 * A RecyclerView that shows an external empty view in its place when the adapter holds no items.
 * setAdapter registers an observer that rechecks this after every data change. updatePagination
 * stores the current page metadata and forwards the loaded page to the endless scroll listener.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.R;

public class ListDataView extends RecyclerView {

   protected AdapterDataObserver mEmptyObserver;
   protected LayoutInflater      mInflater;
   protected View                mEmptyView;
   protected View                mProgressLoader;
   protected boolean             divider;

   protected int                 page, totalPage, totalItemsCount,
         orientation;
   protected boolean             reverseLayout;

   protected LinearLayoutManager layoutManager;

   private EndlessRecyclerScrollListener
                                 mEndlessScrollListener;

   public ListDataView(Context context) {

      // Every constructor chains down to the five-argument one; the default is vertical and not
      // reversed.
      this(context, VERTICAL, false);
   }

   public ListDataView(Context context, AttributeSet attrs) {

      this(context, attrs, 0);
   }

   public ListDataView(Context context, AttributeSet attrs, int defStyleAttr) {

      this(context, attrs, defStyleAttr, VERTICAL,  false);
   }

   public ListDataView(Context context, int orientation) {

      this(context, orientation, false);
   }

   public ListDataView(Context context, int orientation, boolean reverseLayout) {

      this(context, null, orientation, reverseLayout);
   }

   public ListDataView(Context context, AttributeSet attrs, int orientation, boolean reverseLayout) {

      this(context, attrs, 0, orientation, reverseLayout);
   }

   public ListDataView(Context context, AttributeSet attrs, int defStyleAttr, int orientation, boolean reverseLayout) {

      super(context, attrs, defStyleAttr);

      this.orientation    = orientation;
      this.reverseLayout  = reverseLayout;

      // divider is false here, so the initialize call below adds no decoration; callers add one by
      // calling applyDivider.
      divider  = false;

      initialize();

   }

   protected void initialize() {

      //// init progress loader
      mInflater         = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mProgressLoader   = mInflater.inflate(R.layout.component_fetch_indicator, null, false);

      // Inserts, removals, range changes and full changes all trigger a fresh empty-state check.
      mEmptyObserver = new AdapterDataObserver() {
         @Override
         public void onChanged() {

            displayEmptyView();
         }

         @Override
         public void onItemRangeInserted(int positionStart, int itemCount) {

            displayEmptyView();
         }

         @Override
         public void onItemRangeRemoved(int positionStart, int itemCount) {

            displayEmptyView();
         }

         @Override
         public void onItemRangeChanged(int positionStart, int itemCount) {

            displayEmptyView();
         }
      };

      //force init
      displayEmptyView();

      if (divider) {

         applyDivider();
      }
   }

   public void applyDivider() {

      // Uses the view's orientation, so a horizontal list gets vertical dividers between items.
      addItemDecoration(new DividerItemDecoration(getContext(), orientation));
   }

   public void displayEmptyView() {

      RecyclerView.Adapter adapter = getAdapter();

      // Does nothing until both an adapter and an empty view are set.
      if (adapter == null || mEmptyView == null) {
         return;
      }

      // Zero items hides the list entirely (GONE) and shows the empty view; any item reverses
      // that.
      if (adapter.getItemCount() == 0) {
         mEmptyView.setVisibility(View.VISIBLE);
         setVisibility           (View.GONE);
      } else {
         mEmptyView.setVisibility(View.GONE);
         setVisibility           (View.VISIBLE);
      }
   }

   @Override
   public void setAdapter(final RecyclerView.Adapter adapter) {

      // Blocks the plain RecyclerView adapter type, so only the BaseListDataAdapter overload below
      // can install an adapter.
      throw new IllegalArgumentException("You can't set adapter to MessagesList. Use #setAdapter(MessagesListAdapter) instead.");
   }

   public void setAdapter(final BaseListDataAdapter adapter) {

      SimpleItemAnimator animator = new DefaultItemAnimator();

      // Disables change animations, so updated rows are redrawn in place instead of fading.
      animator.setSupportsChangeAnimations(false);

      // The same manager is handed to the adapter, built from this view's orientation and reverse
      // settings.
      layoutManager  = new LinearLayoutManager(
            getContext(),
            orientation,
            reverseLayout
            );

      setItemAnimator   (animator       );
      setLayoutManager  (layoutManager  );

      if (adapter != null) {

         // Registered before super.setAdapter so that no change notice is missed.
         adapter.registerAdapterDataObserver(mEmptyObserver);
         adapter.setLayoutManager   (layoutManager);
      }

      super.setAdapter(adapter);

      // Syncs the empty state at once, without waiting for the first data change.
      mEmptyObserver.onChanged();
   }

   public void setEndlessScrollListener(EndlessRecyclerScrollListener endlessScrollListener) {

      mEndlessScrollListener = endlessScrollListener;

      // Each call adds another listener; listeners added earlier stay attached to the view.
      addOnScrollListener(mEndlessScrollListener);
   }

   /**
    * Simple pagination update method, summon public data loaded
    * @param page
    * @param totalPage
    */
   public void    updatePagination(int page, int totalPage, int totalItems) {

      this.page         = page;
      this.totalPage    = totalPage;
      totalItemsCount   = totalItems;

      // Tells the scroll listener which page has arrived.
      if (mEndlessScrollListener != null) { mEndlessScrollListener.dataLoaded(page); }
   }

   public void setEmptyView(View val) {

      mEmptyView = val;
   }

   public void setDivider(boolean val) {

      divider  = val;
   }

   public View getEmptyView() {

      return mEmptyView;
   }

   public int getOrientation() {

      return orientation;
   }
}
