/*
 * Lets the user browse writable folders and pick one as the download location. Browsing starts at
 * a directory given to newInstance and moves down through list taps or up through the up button.
 * Each move updates the shared currentDir, shows its canonical path in pathView and reloads the
 * list through refreshList, which uses listSubDirectories. The confirm button reads the path back
 * from pathView, checks that it can be written, saves it under "key_custom_download_path", posts a
 * DloadPathChangedMsg on EventBus and navigates back. New folders are created under currentDir
 * through a dialog that stays open while the name is rejected.
 */
package com.melnodex.child.story.ui.frg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.lib.io.storage.StorageUtils;
import core.android.common.util.StringUtils;

import com.melnodex.base.utils.AppRater;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.FileItem;
import com.melnodex.child.story.data.mgr.DownloadPathManager;
import com.melnodex.child.story.messagemgr.event.SettingEvents;
import com.melnodex.child.story.ui.adapter.DirAdapter;
import com.melnodex.child.story.ui.util.NavigationUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

public class DlPathFragment extends BaseTitleFrg implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView				pathView;
	private TextView				upButton;
	private TextView				newFolderButton;
	private Button					sureButton;
	private Button					cancelButton;
	/**
	 * The directory being browsed; it must be set by newInstance before createView, since
	 * bindViews reads it at once.
	 */
	private File					currentDir;

	private DirAdapter				adapter;

	/**
	 * The dialog's length filter cuts typed folder names to at most this many characters.
	 */
	private static final int		MAX_FOLDER_NAME_LENGTH	= 14;

	/**
	 * Locale used to lower-case folder names when matching them against the hidden-name list in
	 * listSubDirectories.
	 */
	private Locale								locale	= Locale.getDefault();

	public DlPathFragment() {
		adapter = new DirAdapter(getHostActivity());
	}

	/**
	 * An empty path, or one StorageUtils rejects, falls back to DownloadPathManager.getPath(DownloadPathManager.PATH_INTERNAL).
	 */
	public static DlPathFragment newInstance(String path) {
		DlPathFragment fragment = new DlPathFragment();
		String pathDir = path;
		if (StringUtils.isEmpty(path)
				|| !StorageUtils.isPathValid(path)) {
			pathDir = DownloadPathManager.getPath(DownloadPathManager.PATH_INTERNAL);
		}
		fragment.currentDir = new File(pathDir);
		return fragment;
	}

	/**
	 * Reloads the sub-directory list of the current directory
	 */

	private final void refreshList() {
		DuoList<FileItem> fileList = listSubDirectories(currentDir);
		adapter.updateData(fileList);
		// Only makes the new-folder button visible; hiding it for a non-writable folder is left to
		// the up-navigation branch of onClick, because folders reached by tapping are already
		// filtered to writable ones.
		if (currentDir.canWrite()) {
			newFolderButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows input dialog for creating new folder
	 */

	private void showNewFolderDialog() {
		final FragmentActivity activity = getActivity();
		Resources res = activity.getResources();
		final EditText input = new EditText(activity);
		input.setText(res.getString(R.string.menu_dirset_new_folder));
		input.setSelectAllOnFocus(true);
		input.requestFocus();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MAX_FOLDER_NAME_LENGTH);
		input.setFilters(filterArray);

		alertDialogBuilder.setTitle(res.getString(R.string.menu_dirset_new_folder))
				.setView(input)
				.setNegativeButton(res.getString(R.string.menu_dirset_cancel),
						new DialogInterface.OnClickListener() {
							// Restores mShowing to true so the dialog does close, even if an
							// earlier rejected name left it set to false.
							public void onClick(DialogInterface dialogBox, int id) {
								AppRater.hideKeyboard(activity, input);
								setDialogShowing(dialogBox,true);
							}
						})				
				.setPositiveButton(res.getString(R.string.menu_dirset_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogBox, int id) {
								String result = input.getText().toString();
								// A rejected name sets mShowing to false, so the dialog stays open
								// for another try; only the final else branch lets it close and
								// creates the folder.
								if (result == null || result.equals("")) {
									ToastUtils.show("请输入文件夹名称");
									setDialogShowing(dialogBox, false);
								} else if (result.contains(" ")) {
									ToastUtils.show("请选择存放的文件夹");
									setDialogShowing(dialogBox, false);
								} else {
									AppRater.hideKeyboard(activity, input);
									setDialogShowing(dialogBox, true);
									createFolder(result);
								}
							}
						});
		alertDialogBuilder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Moves to the parent folder, then hides the up button at the file-system root and
			// hides the new-folder button when the parent can't be written.
			case R.id.menu_dir_up:
				if (currentDir.getParentFile() != null) {
					try {
						currentDir = currentDir.getParentFile();
						pathView.setText(currentDir.getCanonicalPath());
						refreshList();
						if (currentDir.getParentFile() == null) {
							upButton.setVisibility(View.GONE);
						}
						if (!currentDir.canWrite()) {
							newFolderButton.setVisibility(View.GONE);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.menu_dir_new_folder:
				showNewFolderDialog();
				break;
			case R.id.menu_dir_cancel_btn:
				NavigationUtils.goBack();
				break;
			case R.id.menu_dir_sure_btn:
				// The saved path is the canonical path last shown in pathView, not currentDir
				// itself.
				if (pathView.getText() == null)
					break;
				String selectedPath = pathView.getText().toString();
				if (new File(selectedPath).canWrite()) {
					PrefUtils.putString("key_custom_download_path", selectedPath);
					ToastUtils.show("成功设置" + selectedPath + "为下载路径");
					EventBus.getDefault().post(new SettingEvents.DloadPathChangedMsg());
					NavigationUtils.goBack();
				} else {
					ToastUtils.show("无法保存至此文件夹，请重设！");
				}
				break;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.getItem(position) == null) {
			return;
		}
		// A tapped entry always has a parent (the folder just left), so the up button is shown
		// again.
		currentDir = adapter.getItem(position).file;
		try {
			pathView.setText(currentDir.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		upButton.setVisibility(View.VISIBLE);

		refreshList();

	}

	@Override
	protected View createView(ViewGroup group) {
		View contentView = getInflater().inflate(R.layout.menu_download_dirsetting_fragment, group, false);
		bindViews(contentView);
		return contentView;
	}

	private void bindViews(View contentView) {
		sureButton = contentView.findViewById(R.id.menu_dir_sure_btn);
		sureButton.setOnClickListener(this);
		cancelButton = contentView.findViewById(R.id.menu_dir_cancel_btn);
		cancelButton.setOnClickListener(this);
		upButton = contentView.findViewById(R.id.menu_dir_up);
		upButton.setOnClickListener(this);
		// pathView must be filled and newFolderButton bound before the refreshList call at the
		// end, which sets that button's visibility.
		pathView = contentView.findViewById(R.id.menu_dir);
		try {
			pathView.setText(currentDir.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		newFolderButton = contentView.findViewById(R.id.menu_dir_new_folder);
		newFolderButton.setOnClickListener(this);

		ListView dirListView = contentView.findViewById(R.id.menu_dir_lv);
		dirListView.setAdapter(adapter);
		dirListView.setOnItemClickListener(this);
		refreshList();
	}

	/**
	 * Loads all subdirectories from dir specified as argument
	 * 
	 * @param parentDir
	 */
	public final DuoList<FileItem> listSubDirectories(File parentDir) {
		DuoList<FileItem> tmpSubDirContents = new DuoList<FileItem>();
		File[] subDirContents = parentDir.listFiles();
		if (subDirContents != null) {
			for (File contentsItem : subDirContents) {
				if (contentsItem.isDirectory()) {
					String totalItemName = contentsItem.toString();
					// The name is the text after the last "/"; for example "/sdcard/DCIM" gives
					// "DCIM", which lower-cases to "dcim" and is skipped.
					String itemName = totalItemName.substring(totalItemName.lastIndexOf("/") + 1);

					// Hidden folders and the "lost.dir", "android" and "dcim" names are matched
					// case-insensitively; "downloaded_rom" is matched case-sensitively.
					if (itemName.toLowerCase(locale).startsWith(".")
							|| itemName.toLowerCase(locale).equals("lost.dir")
							|| itemName.toLowerCase(locale).equals("android")
							|| itemName.toLowerCase(locale).equals("dcim") || itemName.equals("downloaded_rom")) {
						continue;
					}

					// Non-writable folders are left out, so every listed entry can be chosen or
					// entered.
					if (!contentsItem.canWrite())
						continue;

					FileItem tmpSubDirInfo = new FileItem();
					tmpSubDirInfo.name = itemName;
					tmpSubDirInfo.isDirectory = true;
					tmpSubDirInfo.selected = false;
					tmpSubDirInfo.file = contentsItem;
					tmpSubDirContents.add(tmpSubDirInfo);
				}
			}
		}

		// Order follows FileItem's own comparison; a null listFiles result (not a folder, or
		// unreadable) gives an empty list.
		Collections.sort(tmpSubDirContents);
		return tmpSubDirContents;
	}

	/**
	 * 利用java反射使一个dialog不关闭。
	 */
	private void setDialogShowing(DialogInterface dialog, boolean shouldShow) {
		try {
			// Looks up mShowing on the dialog's superclass; any failure is only printed, and the
			// dialog then closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing变量，决定点击按钮后对话框是否关闭
			field.set(dialog, shouldShow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createFolder(String folderName) {
		try {
			boolean folderExist = false;
			for (FileItem info : adapter.getData()) {
				// Duplicates are found only among the entries shown in the list; for example, in
				// "/sdcard" the name "Stories" is checked against "/sdcard/Stories".
				if (info.file.getCanonicalPath().equals(
						currentDir.getCanonicalFile() + "/" + folderName)) {
					folderExist = true;
					ToastUtils.show("此文件夹已存在，命名失败");
					break;
				}
			}
			if (!folderExist) {
				File newDir = new File(currentDir.getCanonicalFile() + "/" + folderName);
				newDir.mkdirs();
				// Reloads the list so the new folder shows up.
				refreshList();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getTitle() {
		return "下载路径设置";
	}
}
