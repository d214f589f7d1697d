/*
 * Shows the catalog contents of one folder as a paged list or grid, fetching pages as XML and
 * merging them into one shared contents list that every adapter here reads. newInstance stores
 * folderCode and isLive as arguments. onActivityCreated reads them, picks the data state, installs
 * the matching layout manager and adapter, and then starts a refresh. The refresh and load-more
 * listeners post page requests whose replies come back to handleMessage as message 2001. pageIndex
 * is shared state: it is changed before each request and stepped back when the request fails.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.enums.DATA_STATE;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ContentResponse;
import com.nornezo.sdk.models.catalog.ImageFile;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;
import com.nornezo.sdk.util.ProductIds;

import java.util.ArrayList;
import java.util.List;

public class CategoryProgramFragment extends CategoryBaseFragment {

  @ViewInject(R.id.pullrecyclerview)
  PullRecyclerView recyclerView;

  /**
   * Used as the request folder, the cache key and the switch for data state and viewpoints; it
   * stays null if the argument is absent.
   */
  private String folderCode;
  /**
   * One-based page number that requestContents reads at call time, so it must be set before each
   * request goes out.
   */
  private int pageIndex = 1;
  /**
   * The same list object is handed to every adapter built here and is never reassigned, so rows
   * change by changing this list and then notifying the adapter.
   */
  private ArrayList<Content> contents = new ArrayList<Content>();
  /**
   * To22 selects the two-column grid and request type "14"; To32 selects the three-column grid and
   * type "15".
   */
  private DATA_STATE dataState = DATA_STATE.To22;
  private boolean isLive = false;
  private boolean showViewpoints = false;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // The view is inflated once and kept across view re-creation, so injection and listener setup
    // also run only once.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.layout_pullrecyclerview, container, false);
      ViewUtils.inject(this, rootView);
      initListeners();
    }

    return rootView;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);


    // Without arguments nothing is loaded; both newInstance methods always set them.
    if (getArguments() != null) {
      if (getArguments().containsKey("isLive")) {
        isLive = getArguments().getBoolean("isLive");
      }
      if (getArguments().containsKey("folderCode")) {
        folderCode = getArguments().getString("folderCode");
      }

      // Order matters: dataState must be known before setupLayoutManager chooses columns and
      // adapter, and the adapter must exist before loadData, because replies notify it.
      updateDataState();
      setupLayoutManager();
      loadData();
    }

  }

  @Override
  public boolean handleMessage(Message msg) {
    // Replies are handled only when the base class accepts the message, and false is returned in
    // every case.
    if (super.handleMessage(msg)) {
      switch (msg.what) {
        case 2001:

          switch (ResponseResult.fromValue(msg.arg1)) {
            case NOTNEWWORK:
              // Rollback example: load-more raised pageIndex from 2 to 3, the request fails, and
              // pageIndex returns to 2, so the next load-more asks for page 3 again. Page 1 is
              // never lowered.
              if (pageIndex != 1) {
                pageIndex--;
              }

              recyclerView.showEmptyView(R.drawable.empty_net, "网络访问失败");

              break;
            case FAILURE:
              if (pageIndex != 1) {
                pageIndex--;
              }

              recyclerView.showEmptyView(R.drawable.empty_data, "数据请求失败");

              break;
            case SUCCESS:
              try {
                ContentResponse response = BeanConverter.fromXml(msg.obj.toString(),
                    ContentResponse.class);
                List<Content> results = response.getContents();

                // An empty page is treated as a failure: the exception reaches the catch below,
                // which shows its message in the empty view.
                if (results.isEmpty()) {
                  throw new Exception("数据请求失败");
                }

                // Page 1 replaces the whole list and is cached under folderCode, while later pages
                // are appended. Example: with 20 rows held and 10 arriving, rows 20 through 29 are
                // reported as inserted.
                if (pageIndex == 1) {

                  contents.clear();
                  contents.addAll(results);

                  MyApplication.instance.putCache(folderCode, contents);

                  recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
                } else {
                  int st_position = contents.size();
                  int items_count = results.size();
                  contents.addAll(results);
                  recyclerView.getBaseRecyclerViewAdapter().notifyItemRangeInserted(st_position,
                      items_count);

                }


                // More pages are offered while the held count is below the total in the response,
                // for example 30 held of 45.
                recyclerView.getBaseRecyclerViewAdapter()
                    .setHasMore(contents.size() < response.contents.items);
                recyclerView.finishLoading();

              } catch (Exception e) {
                if (pageIndex != 1) {
                  pageIndex--;
                }

                recyclerView.showEmptyView(R.drawable.empty_data, e.getMessage());
              }
              break;

          }


          break;
      }
    }


    return false;
  }


  // Folders listed here show their items without viewpoints
  private void updateShowViewpoints() {
    // Any other code, including a null folderCode, shows viewpoints, because equals returns false
    // for null.
    if ("1002557".equals(folderCode)
        || "1002512".equals(folderCode)
        || "1002514".equals(folderCode)
        || "1002516".equals(folderCode)
        || "1002513".equals(folderCode)
        || "1002515".equals(folderCode)
        || "1002487".equals(folderCode)) {
      showViewpoints = false;
    } else {
      showViewpoints = true;
    }
  }


  private void updateDataState() {
    // Only these five codes use To32; every other code, null included, uses To22.
    if (!"1002443".equals(folderCode) && !"1002465".equals(folderCode)
        && !"1002493".equals(folderCode) && !"1002494".equals(folderCode)
        && !"1002495".equals(folderCode)) {
      dataState = DATA_STATE.To22;
    } else {
      dataState = DATA_STATE.To32;
    }
  }


  private void initListeners() {
    recyclerView.setOnRequestRefresh(new PullRecyclerView.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // The list is cleared and the adapter notified before the request, so old rows disappear
        // at once.
        pageIndex = 1;
        contents.clear();
        recyclerView.getBaseRecyclerViewAdapter().notifyDataSetChanged();
        // The exclude argument is always empty, and the reply always arrives as message 2001.
        if (dataState.value() == DATA_STATE.To22.value()) {
          requestContents(folderCode, "14", "", 2001);
        } else {
          requestContents(folderCode, "15", "", 2001);
        }
      }
    });
    recyclerView.setOnRequestMore(new PullRecyclerView.OnLoadMoreListener() {

      @Override
      public void onLoadMore() {
        // The page is raised before the request so that requestContents sends the next page
        // number.
        pageIndex++;

        if (dataState.value() == DATA_STATE.To22.value()) {
          requestContents(folderCode, "14", "", 2001);
        } else {
          requestContents(folderCode, "15", "", 2001);
        }

      }
    });


  }




  private void loadData() {

    // Only loadData sets showViewpoints. The horizontal adapter reads it while binding rows.
    updateShowViewpoints();

    updateDataState();

    // shouldSkipLoading always returns false, so the refresh always starts.
    if (!shouldSkipLoading()) {
      recyclerView.startRefresh();
    }


  }

  private void setupLayoutManager() {

    // isLive takes priority over the data state and gives a single-column list.
    if (isLive) {
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

      recyclerView.setRecyclerViewAdapter(createLiveAdapter());
    } else {

      if (dataState == DATA_STATE.To22) {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        recyclerView.setRecyclerViewAdapter(createHorizontalAdapter());
      } else {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        recyclerView.setRecyclerViewAdapter(createVerticalAdapter());
      }
    }



  }

  /**
   * Each row prefers an image file picked by the three given codes and falls back to the content
   * thumbnail. The returned id list names layout1 as the row's child view for the adapter.
   */
  private BaseRecyclerViewAdapter createLiveAdapter() {
    return new BaseRecyclerViewAdapter<Content>(contents, createLiveClickListener(),
        R.layout.item_live) {
      @Override
      public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
        Content model = dataList.get(position);

        SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico1);

        TextView tv_title = (TextView) holder.getView(R.id.tv_title1);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time1);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name1);

        ImageFile file = AppUtils.pickImageFile(model.getImageFiles(), "8", "7", "3");
        if (file != null) {
          img_ico.setImageURI(Uri.parse(file.url));
        } else {
          img_ico.setImageURI(Uri.parse(model.thumbnail));
        }

        tv_title.setText(model.name);
        // loadSchedule fills the time and name views from the content tags.
        loadSchedule(model.tags, tv_time, tv_name);

        ArrayList<Integer> itemChilds = new ArrayList<Integer>();

        itemChilds.add(R.id.layout1);

        return itemChilds;
      }
    };
  }


  private BaseRecyclerViewAdapter createHorizontalAdapter() {
    return new BaseRecyclerViewAdapter<Content>(contents, createShopClickListener(),
        R.layout.item_img_horizontal) {
      @Override
      public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
        Content model = dataList.get(position);

        SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);

        TextView tv_series = (TextView) holder.getView(R.id.tv_series);
        TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);

        // When update_items equals items, the label shows the total, for example items "30" gives
        // "共30集". Otherwise it shows progress, for example update_items "12" and items "30" give
        // "12/30".
        if ("电视剧".equals(model.type)) {
          tv_series.setVisibility(View.VISIBLE);
          if (model.items.equals(model.update_items)) {
            tv_series.setText("共" + model.items + "集");
          } else {
            tv_series.setText(model.update_items + "/" + model.items);
          }
        } else {
          tv_series.setVisibility(View.GONE);
        }



        // News items and folders without viewpoints get a two-line title with the viewpoints view
        // hidden; all others get a one-line title followed by the viewpoints text.
        if ("新闻/资讯".equals(model.type)) {

          tv_desc.setText(model.name);
          tv_desc.setMaxLines(2);
          tv_name.setVisibility(View.GONE);
        } else if (!showViewpoints) {
          tv_desc.setText(model.name);
          tv_desc.setMaxLines(2);
          tv_name.setVisibility(View.GONE);
        } else {

          tv_desc.setText(model.name);
          tv_desc.setMaxLines(1);
          tv_name.setVisibility(View.VISIBLE);
          tv_name.setText(model.viewpoints);
        }



        // Unlike the live adapter, this one has no thumbnail fallback, so the image is not set
        // when no file matches.
        ImageFile file = AppUtils.pickImageFile(model.getImageFiles(), "3", "2", "1");
        if (file != null) {
          img_ico.setImageURI(Uri.parse(file.url));
        }


        ArrayList<Integer> itemChilds = new ArrayList<Integer>();

        itemChilds.add(R.id.img_ico);

        return itemChilds;
      }
    };
  }


  private BaseRecyclerViewAdapter createVerticalAdapter() {
    return new BaseRecyclerViewAdapter<Content>(contents, createShopClickListener(),
        R.layout.item_img_vertical) {
      @Override
      public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
        Content model = dataList.get(position);

        SimpleDraweeView img_ico = (SimpleDraweeView) holder.getView(R.id.img_ico);

        TextView tv_series = (TextView) holder.getView(R.id.tv_series);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);

        if ("电视剧".equals(model.type)) {
          tv_series.setVisibility(View.VISIBLE);
          if (model.items.equals(model.update_items)) {
            tv_series.setText("共" + model.items + "集");
          } else {
            tv_series.setText(model.update_items + "/" + model.items);
          }
        } else {
          tv_series.setVisibility(View.GONE);
        }

        tv_name.setText(model.name);


        // The same picker is used, but with a different order of codes than the horizontal
        // adapter.
        ImageFile file = AppUtils.pickImageFile(model.getImageFiles(), "2", "3", "1");
        if (file != null) {
          img_ico.setImageURI(Uri.parse(file.url));
        }


        ArrayList<Integer> itemChilds = new ArrayList<Integer>();

        itemChilds.add(R.id.img_ico);


        return itemChilds;
      }
    };
  }


  private BaseRecyclerViewAdapter.OnItemClickListener<Content> createLiveClickListener() {
    return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {

      @Override
      public void onItemClick(View v, int position, Content model) {

        Content track = model;

        reportPageLevel(position, track.code, track.name);

        Bundle bundle = new Bundle();
        bundle.putString("parent_code", folderCode);
        bundle.putSerializable("content", track);

        // Page 4 receives the parent folder code and the clicked content.
        PanelManager.getInstance().openPage(4, bundle);


      }
    };
  }

  private BaseRecyclerViewAdapter.OnItemClickListener<Content> createShopClickListener() {
    return new BaseRecyclerViewAdapter.OnItemClickListener<Content>() {

      @Override
      public void onItemClick(View v, int position, Content model) {

        Content track = model;
        reportPageLevel(position, track.code, track.name);

        // For matching folders, the type is overwritten on the clicked model object itself before
        // it is passed on.
        if (ProductIds.isSetNineProduct(folderCode)) {
          track.type = "风尚购物";
        }

        Bundle bundle = new Bundle();
        bundle.putString("parent_code", folderCode);
        // Unlike the live listener, this one also passes a "position" value, which is always "1".
        bundle.putString("position", "1");
        bundle.putSerializable("content", track);

        PanelManager.getInstance().openPage(4, bundle);


      }
    };
  }


  private boolean shouldSkipLoading() {
    return false;
  }

  /**
   * Defaults to a non-live folder.
   */
  public static CategoryProgramFragment newInstance(String folderCode) {
    return newInstance(folderCode, false);
  }


  public static CategoryProgramFragment newInstance(String folderCode, boolean isLive) {
    CategoryProgramFragment fragment = new CategoryProgramFragment();

    Bundle args = new Bundle();
    args.putString("folderCode", folderCode);
    args.putBoolean("isLive", isLive);

    fragment.setArguments(args);
    return fragment;
  }

  



  private void requestContents(String folderCode, String type, String exclude, int customCode) {
    // Paging comes from the pageIndex field rather than from a parameter.
    String xml = RequestBuilder.buildRelativeContentQuery(folderCode, exclude, "", "", "", "",
        String.valueOf(pageIndex), type);

    RequestCall call = OkHttpHelper.getInstance()
        .postXml(getActivity(), handler, "http://catalog.example/catalog", xml, customCode);

    // The key is the folder code with the page number appended and parsed as an int, for example
    // "1002443" and page 2 give 10024432.
    addRequest(Integer.valueOf(folderCode + pageIndex), call);

  }


}
