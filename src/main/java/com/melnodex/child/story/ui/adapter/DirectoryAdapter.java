/*
 * Builds the list of download locations shown in settings: internal storage, an external SD-card
 * folder when one is writable, and a last entry that opens a folder picker. loadItems fills the
 * list and marks the current download directory without saving it. A tap on a known entry goes
 * through selectPath, which saves the choice, shows a toast and posts a DloadPathChangedMsg on
 * EventBus. A tap on the last entry opens DlPathFragment with currentPath. Both selectPath and
 * onItemClick treat the last item as the picker entry, so the order that loadItems builds must be
 * kept.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.storage.AppDirs;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.DownloadPathManager;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.frg.DlPathFragment;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.widget.DuoImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import core.android.common.util.StringUtils;
import common.lib.io.storage.StoragePathUtils;
import common.lib.io.storage.StorageUtils;

public class DirectoryAdapter extends BaseListAdapter<DirectoryAdapter.DirItem> implements AdapterView.OnItemClickListener {

  /**
   * One row: label is shown as the title, path as the subtitle, and selected controls the check
   * mark.
   */
  public class DirItem
  {
    public String label;
    public String path;
    public boolean selected;
  }

  public class DirViewHolder
  {
    public TextView titleView;
    public TextView subtitleView;
    public DuoImageView checkView;
  }

  /**
   * Last path given to selectPath; it is handed to DlPathFragment when the picker row is tapped.
   */
  private String currentPath = "";

  public DirectoryAdapter(Context context) {
    super(context);
  }

  /**
   * With pForce true the call only updates the display: the path is not saved, no toast is shown
   * and no event is posted.
   */
  private void selectPath(String pPath, boolean pForce) {
    if(items == null){
      return;
    }
    // The last item is reached after all the others, so hitFlag is final by then. If pPath equals
    // the internal path, that row is checked and the last row's subtitle is cleared. If pPath
    // matches no row, the last row shows the "current directory" text followed by pPath and is
    // checked.
    boolean hitFlag = false;
    for (int i = 0; i < items.size(); i++) {
      DirItem item = items.get(i);
      if (i == items.size() - 1) {
        // 最后一项（选择其他目录）：没有命中已知目录时显示当前目录
        if (!hitFlag) {
          item.path = "当前目录：" + pPath;
          item.selected = true;
        } else {
          item.path = "";
          item.selected = false;
        }
        continue;
      }
      if (!StringUtils.isEmpty(item.path) && item.path.equals(pPath)) {
        item.selected = true;
        hitFlag = true;
      } else {
        item.selected = false;
      }
    }
    if (!pForce) {
      PrefUtils.saveString("key_custom_download_path", pPath);
      ToastUtils.show("成功设置" + pPath + "为下载路径");
      EventBus.getDefault().post(new SettingEvents.DloadPathChangedMsg());
    }
    currentPath = pPath;
    refresh();
  }

  /**
   * Returns null when there is no external storage path or the folder is not writable, and the
   * list then has only two rows.
   */
  private DirItem createExternalItem() {
    String dir = StoragePathUtils.getExternalStoragePath();
    if (StringUtils.isEmpty(dir)) {
      return null;
    }
    // Adds the separator so the appended subfolder does not run into the root folder name.
    if (!dir.endsWith(File.separator)) {
      dir += File.separator;
    }
    // From KitKat on, the folder under Android/data named by the app's package is used; earlier
    // versions use a fixed download folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      dir += "Android/data/" + App.getInstance().getPackageName();
    } else {
      dir += "KwTingShu/download";
    }
    File fdir = new File(dir);
    if (!fdir.exists()) {
      // Failures while creating folders are ignored; the writability check below decides whether
      // the entry is offered.
      try {
        fdir.mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdir();
        }
      } catch (Exception ex) {

      }
    }
    if (StorageUtils.isWritable(dir)) {
      DirItem item = new DirItem();
      item.label = "外置SD卡";
      item.path = dir;
      item.selected = false;
      return item;
    } else {
      return null;
    }
  }

  public String getCurrentPath() {
    return currentPath;
  }

  /**
   * Order matters: internal, optional external, then the picker entry, which must stay last.
   */
  public void loadItems() {
    DuoList<DirItem> dataList = new DuoList<DirItem>();
    DirItem item = new DirItem();
    item.label = "内部存储";
    item.path = DownloadPathManager.getPath(DownloadPathManager.PATH_INTERNAL);
    dataList.add(item);
    item = createExternalItem();
    if (item != null) {
      dataList.add(item);
    }
    item = new DirItem();
    item.label = "选择其他目录";
    // The picker row gets no path here; selectPath fills its subtitle.
    item.selected = false;
    dataList.add(item);
    setItems(dataList);

    // pForce true shows the saved directory without saving it again or posting an event.
    selectPath(AppDirs.getDownloadDir(), true);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DirViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater().inflate(R.layout.setting_down_dir_item, null);
      holder = new DirViewHolder();
      holder.titleView = convertView.findViewById(R.id.title_tv);
      holder.subtitleView = convertView.findViewById(R.id.sub_title_tv);
      holder.checkView = convertView.findViewById(R.id.check_state_btn);
      // The holder is kept as the view tag so recycled views skip the findViewById calls.
      convertView.setTag(holder);
    } else {
      holder = (DirViewHolder) convertView.getTag();
    }
    if(items == null || items.size() == 0){
      return null;
    }
    DirItem item = items.get(position);
    if(item == null){
      return null;
    }
    holder.titleView.setText(item.label);
    holder.subtitleView.setText(item.path);
    holder.checkView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The last index is the picker row; any other row's path is saved through selectPath with
    // pForce false.
    if (position == items.size() - 1) {
      NavigationUtils.showFragment(R.id.app_child_layout, DlPathFragment.newInstance(currentPath));
    } else {
      selectPath(items.get(position).path, false);
    }
  }

}
