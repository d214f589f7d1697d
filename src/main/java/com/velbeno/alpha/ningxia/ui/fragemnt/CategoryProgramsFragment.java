/*
 * Loads the folder list of one category and shows each folder as a tab page holding its own
 * CategoryProgramFragment. The category comes from arguments or setCategoryCode, and
 * requestFolders posts the query, whose reply arrives as message 2000. handleMessage drops hidden
 * and excluded folders, swaps in the new list and calls setupTabs. setupTabs builds a fresh pager
 * adapter, selects any preselected folder and reports the first shown folder to analytics. The
 * folders list is shared by the pager adapter and the page-change listener, which both index it by
 * position. Errors appear in the empty view, and tapping it retries or hands the retry to a
 * RefreshListener.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.ui.components.EmptyView;
import com.velbeno.alpha.ningxia.ui.components.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.https.OkHttpHelper;
import com.nornezo.sdk.models.catalog.Folder;
import com.nornezo.sdk.models.catalog.FoldersResponse;
import com.nornezo.sdk.req.RequestBuilder;
import com.nornezo.sdk.req.ResponseResult;
import com.nornezo.sdk.util.BeanConverter;

import java.util.ArrayList;

public class CategoryProgramsFragment extends CategoryBaseFragment {
  @ViewInject(R.id.program_indicator)
  TabPageIndicator tabIndicator;
  @ViewInject(R.id.program_viewPager)
  ViewPager viewPager;

  @ViewInject(R.id.emptyview)
  EmptyView emptyView = null;

  private String categoryCode;

  /**
   * Empty means no folder is preselected, so the first tab stays selected.
   */
  private String curFolderCode = "";

  private ArrayList<Folder> folders = new ArrayList<Folder>();
  /**
   * When set, a tap on the empty view goes to this listener instead of reloading the folders.
   */
  private RefreshListener refreshListener = null;



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // initListeners must run after injection, because it uses emptyView and viewPager.
    rootView = inflater.inflate(R.layout.fragment_category_programs, null, false);
    ViewUtils.inject(this, rootView);

    initListeners();

    return rootView;
  }
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (getArguments() != null) {
      // This is read without checking for the key, so it is null when the key is absent.
      categoryCode = getArguments().getString("categoryCode");

      if (getArguments().containsKey("curFolderCode")) {
        curFolderCode = getArguments().getString("curFolderCode");
      }
      // The request key and the reply message code are both 2000.
      requestFolders(categoryCode, 2000);
    }

  }

  @Override
  public boolean handleMessage(Message msg) {
    if (super.handleMessage(msg)) {
      switch (msg.what) {
        case 2000:



          switch (ResponseResult.fromValue(msg.arg1)) {
            case NOTNEWWORK:
              emptyView.setVisibility(View.VISIBLE);
              emptyView.setImg_empty(R.drawable.empty_net);
              emptyView.setDesc_empty("网络连接失败");
              break;
            case FAILURE:
              emptyView.setVisibility(View.VISIBLE);
              emptyView.setImg_empty(R.drawable.empty_data);
              emptyView.setDesc_empty("网络请求超时");
              break;
            case SUCCESS:

              try {
                FoldersResponse response = BeanConverter.fromXml(msg.obj.toString(),
                    FoldersResponse.class);
                // The field is replaced, not refilled, and only when a new adapter is set right
                // after. The pager adapter reads this field, so it sees the new list.
                ArrayList<Folder> loaded = response.getContents();

                // An empty reply goes to the catch, which shows the exception message.
                if (loaded.isEmpty()) {
                  throw new Exception("数据请求失败");
                }

                // Drop hidden folders and folder 1002535
                for (int i = 0; i < loaded.size(); i++) {
                  // The index steps back after each removal so that the element shifted into slot
                  // i is checked as well. Example: removing index 1 of A, B, C moves C to index 1,
                  // and i-- then i++ checks index 1 again.
                  if ("0".equals(loaded.get(i).visible)) {
                    loaded.remove(i);
                    i--;
                  } else if ("1002535".equals(loaded.get(i).code)) {
                    loaded.remove(i);
                    i--;
                  }
                }

                // If every folder is filtered out, the current folders and pager are kept and only
                // the empty view is shown.
                if (loaded.size() > 0) {
                  folders = loaded;
                  setupTabs();
                  emptyView.setVisibility(View.GONE);
                } else {
                  emptyView.setVisibility(View.VISIBLE);
                  emptyView.setImg_empty(R.drawable.empty_data);
                  emptyView.setDesc_empty("网络请求超时");
                }

              } catch (Exception e) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setImg_empty(R.drawable.empty_data);
                emptyView.setDesc_empty(e.getMessage());
              }

              break;

          }


          // The loading indicator is hidden after every result, success or failure.
          hideLoading();

          break;
      }
    }


    return false;
  }

  // Sets up the empty view retry and the page change tracking
  private void initListeners() {
    emptyView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (refreshListener == null) {
          showLoading();
          requestFolders(categoryCode, 2000);
        } else {
          refreshListener.onRefresh();
        }

      }
    });
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {

        // onPageSelected does not fire for the page shown first. setupTabs reports that page
        // itself when the first folder is shown initially.
        MobclickAgent.onFolderClick(context, categoryCode, folders.get(position).code,
            folders.get(position).name);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void setupTabs() {
    // Weighted tabs are used only for these two category codes.
    if (this.categoryCode.equals("1002525") || categoryCode.equals("1002531")) {
      tabIndicator.setWeight(true);
    } else {
      tabIndicator.setWeight(false);
    }

    tabIndicator.setPadding(0, getResources().getDimensionPixelSize(R.dimen.VDP_10), 0,
        getResources().getDimensionPixelSize(R.dimen.VDP_10));
    tabIndicator.setSelectedColor(R.color.white);
    tabIndicator.setUnSelectedColor(R.color.text_666666);
    tabIndicator.setSelectedBackground(R.color.text_FF9800);
    tabIndicator.setUnSelectedBackground(R.color.line_d7d8d9);

    // Each load installs a new adapter, so a reload builds fresh pages over the replaced folders
    // list.
    viewPager.setAdapter(new FolderPagerAdapter(getChildFragmentManager()));
    tabIndicator.setViewPager(viewPager);
    tabIndicator.setVisibility(View.VISIBLE);

    // Index of the preselected folder, 0 if none; also used as the offscreen page limit
    int position = 0;
    if (!TextUtils.isEmpty(curFolderCode)) {
      for (int i = 0; i < folders.size(); i++) {
        if (curFolderCode.equals(folders.get(i).code)) {
          position = i;
          // A match at index 0 leaves position at 0, so that folder is reported by the check
          // below.
          viewPager.setCurrentItem(position, true);
          break;
        }
      }

    }



    if (position == 0 && !folders.isEmpty()) {
      MobclickAgent.onFolderClick(context, categoryCode, folders.get(0).code, folders.get(0).name);
    }

    // Example: a preselected index of 3 keeps 3 pages on each side of the current page. When
    // position is 0, ViewPager raises the limit to its default of 1.
    viewPager.setOffscreenPageLimit(position);
  }

  @Override
  public void setCategory(CategoryDO cdo) {
    // Only the category id of the model is used.
    setCategoryCode(cdo.cid);
  }

  public void setCategoryCode(String categoryCode) {
    this.categoryCode = categoryCode;

    // The folders are requested at once, without waiting for onActivityCreated.
    requestFolders(categoryCode, 2000);
  }

  public static CategoryProgramsFragment newInstance(String categoryCode) {
    CategoryProgramsFragment fragment = new CategoryProgramsFragment();

    Bundle args = new Bundle();
    args.putString("categoryCode", categoryCode);

    fragment.setArguments(args);
    return fragment;
  }

  public static CategoryProgramsFragment newInstance(String categoryCode, String curFolderCode) {
    CategoryProgramsFragment fragment = new CategoryProgramsFragment();

    Bundle args = new Bundle();
    args.putString("categoryCode", categoryCode);
    args.putString("curFolderCode", curFolderCode);

    fragment.setArguments(args);
    return fragment;
  }

  class FolderPagerAdapter extends FragmentStatePagerAdapter {

    private int pendingRefreshCount = 0;

    public FolderPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Pages open in live mode only under category 1002531.
      CategoryProgramFragment f = CategoryProgramFragment.newInstance(folders.get(position).code,
          categoryCode.equals("1002531"));
      f.pageLevel = position;
      f.pageExtra = folders.get(position).name;
      return f;
    }

    @Override
    public int getCount() {
      return folders.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return folders.get(position).name;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

      // The page fragment is removed through its own manager. Allowing state loss lets the commit
      // go through even after state was saved.
      FragmentTransaction ft = ((Fragment) object).getFragmentManager().beginTransaction();
      ft.remove((Fragment) object);
      ft.commitAllowingStateLoss();
      super.destroyItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
      // Example: with 5 folders, the next 5 calls to getItemPosition return POSITION_NONE, and
      // after that the default result applies again.
      pendingRefreshCount = getCount();
      super.notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(Object object) {
      int res;
      // Force every page to be recreated once after a data change
      if (pendingRefreshCount > 0) {
        --pendingRefreshCount;
        res = POSITION_NONE;
      } else {
        res = super.getItemPosition(object);
      }

      return res;
    }

  }

  private void requestFolders(String categoryCode, int custom_code) {

    String xml = RequestBuilder.buildRelativeFolderQuery(categoryCode);

    RequestCall call = OkHttpHelper.getInstance()
        .postXml(getActivity(), handler, "http://catalog.example/catalog", xml, custom_code);

    // The request is registered under the code alone, so every folder request made here shares one
    // key.
    addRequest(Integer.valueOf(custom_code), call);
  }

  public void setOnRequestRefreshListener(RefreshListener listener) {
    refreshListener = listener;
  }

  /**
   * Lets a host take over the retry that follows a tap on the empty view.
   */
  public interface RefreshListener {

    public void onRefresh();
  }

}
