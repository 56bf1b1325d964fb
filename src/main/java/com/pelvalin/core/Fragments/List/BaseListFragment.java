/*
 * Base for a searchable list screen with optional paging. initialize finds the list, loader, empty
 * view, search box and swipe-refresh layout in the page, installs the subclass's adapter and
 * layout, and connects scrolling, search and refresh to data loading. A search submit writes the
 * query into the request params and reloads. In paginated mode, onLoadData parses the response
 * through newResource and replaces all items. The endless scroll listener calls loadMore, which
 * appends later pages unless resetData ran in the meantime.
 */
package com.pelvalin.core.Fragments.List;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvalin.core.Fragments.BasePageFragment;

import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.R;

public abstract class BaseListFragment<MODEL extends ListItemInterface, ADAPTER extends BaseListDataAdapter>
      extends BasePageFragment {

   /**
    * Last parsed response: its page count limits loadMore, and its items feed the adapter.
    */
   protected MODEL resource;
   /**
    * Bumped by resetData in paginated mode; loadMore compares it with the value it captured to
    * drop pages from an earlier load.
    */
   private int loadGeneration;

   /**
    * Read inside initialize, so subclasses must set it before calling super.initialize for paging
    * to be wired.
    */
   protected boolean paginated = false;
   protected boolean enableRefreshLayout = true;

   protected ListDataView  listView;
   protected View          listEmpty;
   protected View          listLoader;
   protected SearchView    searchView;
   protected ADAPTER       adapter;

   protected SwipeRefreshLayout refreshLayout;
   protected EndlessRecyclerScrollListener
                     onScrollListener;

   @Override
   public void initialize() {

      super.initialize();

      listView    = rootView.findViewById(R.id.listView);
      listLoader  = rootView.findViewById(R.id.listLoader);
      listEmpty   = rootView.findViewById(R.id.listEmpty);
      searchView  = rootView.findViewById(R.id.searchView);
      refreshLayout
                  = rootView.findViewById(R.id.listRefresh);

      refreshLayout.setEnabled(enableRefreshLayout);

      // The list shows this placeholder in its own place whenever the adapter reports zero items.
      listView.setEmptyView(listEmpty);

      adapter     = newAdapter();

      if (adapter != null) { listView.setAdapter(adapter); }

      // Runs after setAdapter, because ListDataView.setAdapter installs its own
      // LinearLayoutManager; the manager set here replaces it.
      setLayout   ();
      setSearchView(searchView);

      listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
         }

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Top offset of the first laid-out child: 0 or more while it is fully in view,
            // negative (for example -12) once it has scrolled partly off, which disables
            // pull-to-refresh.
            final int  scroll = recyclerView != null && recyclerView.getChildCount() != 0 ? recyclerView.getChildAt(0).getTop() : 0;

            if (enableRefreshLayout) { refreshLayout.setEnabled(scroll >= 0); }
         }
      });

      /* Default layout manager */
      if (listView.getLayoutManager() instanceof LinearLayoutManager && paginated) {
         // Attached only when paginated and the manager from setLayout is a LinearLayoutManager,
         // which includes GridLayoutManager as a subclass.
         setEndlessRecyclerScrollListener(new EndlessRecyclerScrollListener((LinearLayoutManager) listView.getLayoutManager()) {
            @Override
            public void    onLoadMore(int page) {

               // With a page count of 3, pages up to 3 are requested and page 4 is ignored.
               if (resource.getPageCount() >= page)  {

                  loadMore(page);

               }
            }
         });
      }

      if (refreshLayout != null) {
         refreshLayout.setOnRefreshListener(this::loadData);
      }
   }

   /**
    * Default layout is a vertical, non-reversed list without snapping; subclasses override this to
    * call setLayoutList or setLayoutGrid.
    */
   protected void setLayout() { setLayoutList(LinearLayoutManager.VERTICAL, false, false); }

   protected void setLayoutList(int orientation, boolean reverse, boolean pagerEnabled) {

      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), orientation, reverse);

      listView.setLayoutManager(layoutManager);

      if (pagerEnabled) {
         PagerSnapHelper snapHelper = new PagerSnapHelper();
         snapHelper.attachToRecyclerView(listView);
      }
   }

   protected void setLayoutGrid(int spans, int orientation, boolean reverse) {

      RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), spans, orientation, reverse);

      ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {

            // View type 0 takes one cell and every other type fills the row: with spans = 3, three
            // type-0 items share a row while a type-1 item stands alone.
            int type = adapter.getItemViewType(position);

            switch (type) {
               case 0:
                  return 1;
               case 1:
               case 3:
                  return spans;
            }

            return spans;
         }
      });

      listView.setLayoutManager(manager);
   }

   @Override
   public   void setLoading(boolean visible) {

      super.setLoading(visible);

      if (visible) {

         if (listLoader != null) { listLoader.setVisibility(View.VISIBLE); }

      } else {

         if (listLoader != null) { listLoader.setVisibility(View.GONE); }
      }

   }

   /**
    * Called once in initialize; returning null leaves the list without an adapter.
    */
   public abstract ADAPTER newAdapter();

   public abstract MODEL   newResource(String json);

   @Override
   protected int getLayoutId() {

      return R.layout.base_list_fragment;
   }

   /**
    * Setup search view.
    * @param query
    */
   public void setSearchView(SearchView query) {

      // Replaces the view found in initialize, so another search box can be wired; null leaves
      // search unwired.
      searchView = query;

      if (searchView == null) { return; }

      searchView.setQueryHint(getString(R.string.TITLE_SEARCH));
      searchView.setSubmitButtonEnabled(true);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextSubmit(String query) {

            applySearchQuery(query);

            return true;
         }

         @Override
         public boolean onQueryTextChange(String query) {

            // Only clearing the text reloads, which restores the unfiltered list; any other typing
            // waits for submit.
            if (TextUtils.isEmpty(query)) {

               applySearchQuery(query);
            }

            return false;
         }
      });
   }

   public void applySearchQuery(String query) {

      // An empty query removes the param instead of sending an empty one.
      if (TextUtils.isEmpty(query)) {
         removeParam(getString(R.string.KEY_QUERY));
      } else {
         putParam(getString(R.string.KEY_QUERY), query);
      }

      // Search stays locked until onLoadData re-enables it, so a second query cannot start while
      // one is loading.
      searchView.setEnabled(false);
      searchView.setSubmitButtonEnabled(false);

      refreshLayout.setRefreshing(true);

      loadData(false);
   }

   @Override
   public void onLoadData(Object response) {

      // The response is parsed as a JSON string only in paginated mode, and it replaces all items.
      if (paginated) {

         setResource((String) response, true);
      }

      if (refreshLayout != null) {
         refreshLayout.setRefreshing(false);
      }

      if (searchView != null) {

         searchView.setEnabled(true);
         searchView.setSubmitButtonEnabled(true);
      }
   }

   public List<MODEL>   getItems() {

      return adapter.getItems();
   }

   public void    setEndlessRecyclerScrollListener(EndlessRecyclerScrollListener onScrollListener) {

      this.onScrollListener = onScrollListener;

      listView.setEndlessScrollListener(onScrollListener);
   }

   @Override
   public   void resetData() {

      if (paginated) {

         // Restarts paging at page 1 and makes any loadMore still in flight discard its result.
         params.put(getString(R.string.KEY_PAGE), 1);
         loadGeneration++;
      }
   }


   /**
    * Load more data on paginated list view
    * @param pageCount
    */
   public void    loadMore(int pageCount) {

      setRequesting(true);

      /* Put to params page number */
      putParam(getString(R.string.KEY_PAGE), pageCount);

      // If resetData runs before the response arrives, the captured value (e.g. 2) differs from
      // the current one (3), and the page is dropped.
      final int generation = loadGeneration;

      requestData(((response, volleyError) -> {

         if (response != null && generation == loadGeneration) {
            setResource((String) response, false);
         }

         // Clears the requesting flag whether the request succeeded or not.
         setRequesting(false);
      }));
   }

   public void    setResource(String response, boolean clear) {

      setResource(newResource(response), clear);
   }

   /**
    * clear true swaps the adapter contents for the resource's items and false appends them; either
    * way the list's pagination and endless listener are updated.
    */
   public void    setResource(MODEL resource, boolean clear) {

      this.resource   = resource;

      if (clear) {

         setItems(this.resource.getItems());

      } else {

         addItems(this.resource.getItems());
      }

      listView.updatePagination(this.resource.getPage(), this.resource.getPageCount(), this.resource.getTotalItems());
   }

   public   void setRequesting(boolean requesting) {

      adapter.requesting(requesting);
   }

   public boolean isEmpty()   { return adapter.isEmpty(); }

   public void    clear()   { adapter.clear(); }

   public void    setItems(List<MODEL> items)  { adapter.setItems(items); }

   public void    addItems(List<MODEL> items)  { adapter.addItems(items);          }

   public void    addItem (MODEL item)         { adapter.addItem (item);           }

   public void    updateItem(int position, MODEL data) { adapter.updateItem(position, data); }

   public void    removeItem(int position)     {

      adapter.removeItem(position);
   }

   public void    removeItemById(String id)    { adapter.removeItemById(id); }

   public MODEL getItemById(String itemId)     { return (MODEL) adapter.getItemById(itemId); }

   public int     getPositionById(String itemId) { return adapter.getPositionById(itemId); }

}
