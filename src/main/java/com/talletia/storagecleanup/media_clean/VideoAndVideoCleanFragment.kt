/*
 * Shows a checkable list of either video or audio files and deletes the ones the user selects. The
 * media type comes from the activity-scoped view model's isVideoClean flag. onCreate checks or
 * requests the matching read permission and registers the delete launcher on the activity.
 * onViewCreated builds the menu, bottom bar and list, then observes loadState, fileList and
 * selectInfo. Checkbox changes in FileAdapter go to the view model through selectItem; the
 * selectInfo it publishes drives the delete controls and the check-all icon. Deletion runs through
 * a confirmation dialog and then deleteSelectedFile, using the launcher registered in onCreate.
 */
package com.talletia.storagecleanup.media_clean

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talletia.mifavor.utils.UIUtils
import com.talletia.mifavor.widget.ProgressBarZTE
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.dialog.AlertFragment
import com.talletia.storagecleanup.media_clean.delete.DeleteFileUtil
import com.talletia.storagecleanup.resources.base.BaseFragment
import com.talletia.storagecleanup.utils.DebugMode

class VideoAndVideoCleanFragment : BaseFragment(R.layout.layout_common_expand_list), View.OnClickListener {
    companion object {
        const val TAG = "VideoAndVideoCleanFragment"
    }

    private lateinit var mList: RecyclerView
    private var mAllCheckItem: MenuItem? = null
    /**
     * Only 0 or 2 are ever assigned here; 2 means every listed file is selected, and the check-all
     * menu item reads it to decide whether to select or clear.
     */
    private var allCheckState: Int = 0
    private lateinit var mGuideLine: Guideline
    private lateinit var mLoadProgressBar: ProgressBarZTE
    private lateinit var mBottomBar: ViewGroup
    private lateinit var mDeleteArea: ViewGroup
    private lateinit var mOperateText2: TextView
    private lateinit var mDeleteIcon: ImageView
    private lateinit var mAdapter: FileAdapter
    /**
     * Scoped to the activity, so list, selection and isVideoClean are shared with the host
     * activity rather than owned by this fragment.
     */
    private val mViewModel: VideoAndVideoCleanViewModel by activityViewModels()
    private var deleteFileLauncher: DeleteFileUtil.DeleteLaunchHolder? = null

    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Lets onViewCreated decide whether to load at once or leave loading to the permission result
     * callback.
     */
    private var mHasPermission: Boolean = false

    /**
     * Both launchers are registered here, before any view exists. showDeleteDialog dereferences
     * deleteFileLauncher with !!, so initDeleteFun must have run by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermission()
        initDeleteFun()
    }

    /**
     * From API 33 (TIRAMISU) the granular READ_MEDIA_VIDEO or READ_MEDIA_AUDIO is chosen to match
     * the list type; older releases use READ_EXTERNAL_STORAGE. If the permission is already held,
     * only the flag is set and onViewCreated does the load. Otherwise the result callback loads
     * data on grant, or shows a toast and finishes the activity on denial.
     */
    private fun requestPermission() {
        val rwPermission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mViewModel.isVideoClean) {
                Manifest.permission.READ_MEDIA_VIDEO
            } else {
                Manifest.permission.READ_MEDIA_AUDIO
            }
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        val checked: Int = ContextCompat.checkSelfPermission(requireContext(), rwPermission)
        if (checked != PackageManager.PERMISSION_GRANTED) {
            // The launcher is registered on the activity's result registry, not the fragment's,
            // which is why onDestroy unregisters it explicitly.
            requestPermissionLauncher = requireActivity().registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
                mHasPermission = granted
                if (mHasPermission) {
                    mViewModel.loadData()
                } else {
                    Toast.makeText(requireContext(), R.string.permissions_not_granted, Toast.LENGTH_SHORT).show()
                    activity?.finish()
                }
            }
            requestPermissionLauncher?.launch(rwPermission)
        } else {
            mHasPermission = true
        }
    }

    /**
     * 初始化删除功能
     */
    private fun initDeleteFun() {
        val contract = ActivityResultContracts.StartIntentSenderForResult()
        val callback = DeleteFileUtil.DeleteMediaFileResultCallback()
        // The holder keeps the result callback and the launcher together, so deleteSelectedFile
        // can start an IntentSender request whose result reaches that same callback.
        deleteFileLauncher = DeleteFileUtil.DeleteLaunchHolder(callback)
        deleteFileLauncher!!.launcher = requireActivity().registerForActivityResult(contract, callback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both launchers belong to the activity's registry and would outlive this fragment if they
        // were not unregistered here.
        deleteFileLauncher?.launcher?.unregister()
        requestPermissionLauncher?.unregister()
    }

    /**
     * The views and adapter must be assigned before observerData, because the observers touch
     * mAdapter, mBottomBar and mLoadProgressBar as soon as LiveData delivers a value.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMenu()
        initBottomBar(view)
        setupView(view)
        if (mHasPermission) {
            mViewModel.loadData()
        }
        observerData()
    }

    private fun observerData() {
        // 状态是否变化（0 表示加载中）
        mViewModel.loadState.observe(viewLifecycleOwner) { state: Int? ->
            if (state == LOAD_STATE_LOADING) {
                mLoadProgressBar.visibility = View.VISIBLE
            } else {
                mLoadProgressBar.visibility = View.GONE
                // When loading ends, the current list is pushed again even if fileList did not
                // change. Without this, an empty result that arrived during loading would never
                // replace the spinner with the empty placeholder.
                val dataChanged: List<FileInfoData> = mViewModel.fileList.value ?: emptyList()
                onDataChanged(dataChanged)
            }
        }
        // 数据是否变化
        mViewModel.fileList.observe(viewLifecycleOwner) { dataChanged: List<FileInfoData> ->
            onDataChanged(dataChanged)
        }

        // 勾选状态变化
        mViewModel.selectInfo.observe(viewLifecycleOwner) { selectedInfo: SelectedInfo ->
            mDeleteArea.isEnabled = selectedInfo.count > 0
            // Delete controls are enabled only while at least one file is selected.
            mDeleteIcon.isEnabled = selectedInfo.count > 0
            mOperateText2.isEnabled = selectedInfo.count > 0
            updateAllCheckItemMenu(selectedInfo)
        }
    }

    /**
     * Turns a file list into adapter content. An empty list after loading becomes a single
     * EmptyInfo row tagged with the media type and hides the bottom bar. A non-empty list is
     * submitted as is and shows the bar.
     */
    private fun onDataChanged(ls: List<FileInfoData>) {
        // 加载中且暂无数据时不刷新列表
        if (mViewModel.loadState.value == LOAD_STATE_LOADING && ls.isEmpty()) {
            // Stops an empty list received mid-load from flashing the empty placeholder before
            // real data arrives.
            return
        }
        if (ls.isEmpty()) {
            val emptyType: Int =
            if (mViewModel.isVideoClean) {
                MEDIA_TYPE_VIDEO
            } else {
                MEDIA_TYPE_AUDIO
            }
            mAdapter.submitList(mutableListOf<ViewHolderData>(EmptyInfo(emptyType)))
            hideBottomBar()
        } else {
            mAdapter.submitList(ls)
            showBottomBar()
        }
        // The check-all item is hidden whenever there is nothing to select.
        mAllCheckItem?.isVisible = ls.isNotEmpty()
    }

    /**
     * Example: with 5 files and 5 selected, the state becomes 2 and the "all" icon is shown. With
     * 3 of 5 selected, or 0 files and 0 selected, it becomes 0. The size > 0 test stops an empty
     * list from counting as fully selected.
     */
    private fun updateAllCheckItemMenu(selectedInfo: SelectedInfo) {
        val size: Int = mViewModel.fileList.value?.size ?: 0
        if (mAllCheckItem != null) {
            if (size == selectedInfo.count && size > 0) {
                allCheckState = 2
                mAllCheckItem!!.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all)
            } else {
                allCheckState = 0
                mAllCheckItem!!.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all_off)
            }
        }
    }

    private fun initMenu() {
        // Tied to viewLifecycleOwner, so the provider is removed when the view is destroyed and
        // added again with the next view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
                // 防止 'Caused by: java.lang.IllegalArgumentException: Item already added' 的问题，
                // 避免重复生成 actionItem
                var item: MenuItem? = menu.findItem(R.id.check_all)
                // onCreateMenu can run again on menu invalidation, so the item is inflated only
                // when it is absent; otherwise the action item would be added twice.
                if (item == null) {
                    inflater.inflate(R.menu.menu_media_clean, menu)
                    item = menu.findItem(R.id.check_all)
                }
                mAllCheckItem = item
                // 仅显示图标
                mAllCheckItem?.setTitle(null)
                // 删除所有时隐藏
                mAllCheckItem?.isVisible = mViewModel.fileList.value?.isNotEmpty() ?: false
                // The menu may be built after the observers have already fired, so visibility and
                // icon are restored from the current view model values.
                mViewModel.selectInfo.value?.let { updateAllCheckItemMenu(it) }
            }

            // Toggles the selection: select all unless everything is already selected, in which
            // case clear all. Returning true consumes the click; any other item returns false so
            // other providers can handle it.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.check_all) {
                    if (allCheckState != 2) {
                        mViewModel.selectAll(true)
                    } else {
                        mViewModel.selectAll(false)
                    }
                    return true
                }
                return false
            }
        }, viewLifecycleOwner)
    }

    /**
     * Binds the shared two-slot bottom bar. Slot one becomes cancel, which finishes the activity
     * in onClick, and slot two becomes delete, which opens the confirmation dialog.
     */
    private fun initBottomBar(it: View) {
        // 底部操作栏相关状态变更
        mBottomBar = it.findViewById(com.talletia.extres.R.id.bottombar)
        mGuideLine = it.findViewById(R.id.guideline_common_expand)
        val operatorArea = it.findViewById<ViewGroup>(com.talletia.extres.R.id.container1)
        operatorArea.setOnClickListener(this)
        val cancelIcon = it.findViewById<ImageView>(com.talletia.extres.R.id.operateView1)
        cancelIcon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_close)
        val cancelText = it.findViewById<TextView>(com.talletia.extres.R.id.operateTextView1)
        cancelText.text = getString(android.R.string.cancel)

        mDeleteArea = it.findViewById(com.talletia.extres.R.id.container2)
        mDeleteArea.setOnClickListener(this)
        mDeleteIcon = it.findViewById(com.talletia.extres.R.id.operateView2)
        mDeleteIcon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_delete)
        mOperateText2 = it.findViewById(com.talletia.extres.R.id.operateTextView2)
        mOperateText2.text = getString(R.string.delete)
    }

    private fun setupView(it: View) {
        mLoadProgressBar = it.findViewById(R.id.progress_common_expand)
        mList = it.findViewById(R.id.recycler_view_common_expand)
        val layoutManager = LinearLayoutManager(it.context)
        mList.layoutManager = layoutManager
        // Checkbox changes go straight to the view model; the list updates only when the view
        // model publishes new data.
        mAdapter = FileAdapter(onChecked = { file, checked -> mViewModel.selectItem(file, checked) }, ViewHolderData.DIFF_CB)
        mList.adapter = mAdapter
    }

    /**
     * Renders FileInfoData rows and a single EmptyInfo placeholder, with ViewHolderData.DIFF_CB
     * deciding which rows changed.
     */
    class FileAdapter(
        private val onChecked: (FileInfoData, Boolean) -> Unit,
        cb: DiffUtil.ItemCallback<ViewHolderData>,
    ) : ListAdapter<ViewHolderData, RecyclerView.ViewHolder>(cb) {
        companion object {
            const val VIEW_TYPE_EMPTY = 0
            const val VIEW_TYPE_FILE = 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_EMPTY -> {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_media_clean_empty, parent, false)
                    EmptyViewHolder(view)
                }
                VIEW_TYPE_FILE -> {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.video_audio_clean_file_item, parent, false)
                    FileViewHolder(view)
                }
                else -> {
                    // Any view type other than the two constants is rejected here.
                    throw IllegalStateException()
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            val item: ViewHolderData = getItem(position)
            return if (item is FileInfoData) {
                VIEW_TYPE_FILE
            } else if (item is EmptyInfo) {
                VIEW_TYPE_EMPTY
            } else {
                // RecyclerView.Adapter's default type is 0, the same as VIEW_TYPE_EMPTY. Any other
                // ViewHolderData therefore gets the empty layout, and onBindViewHolder binds
                // nothing into it.
                super.getItemViewType(position)
            }

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            // 仅勾选状态变化时只刷新复选框
            if (payloads.size == 1 && payloads[0] == 1) {
                val item: ViewHolderData = getItem(position)
                if (item is FileInfoData && holder is FileViewHolder) {
                    // The listener is detached before isChecked is set, so the programmatic change
                    // does not call onChecked and echo back into the view model. It is then
                    // reattached with the current item.
                    holder.checkedBox.setOnCheckedChangeListener(null)
                    holder.checkedBox.isChecked = item.selected
                    holder.checkedBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                        onChecked(item, isChecked)
                    }
                }
            } else {
                onBindViewHolder(holder, position)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item: ViewHolderData = getItem(position)
            if (item is FileInfoData && holder is FileViewHolder) {
                holder.title.text = item.title
                holder.diskSpace.text = item.formatSize
                holder.checkedBox.setOnCheckedChangeListener(null)
                val isChecked: Boolean = item.selected
                holder.checkedBox.isChecked = isChecked
                holder.checkedBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                    onChecked(item, isChecked)
                }
                // Loads the thumbnail from the content URI when there is one and from the file
                // path otherwise. A 30%-size thumbnail request is drawn first, with round_plat as
                // the placeholder.
                if (item.uri != null) {
                    Glide.with(holder.itemView.context)
                        .load(item.uri)
                        .centerCrop()
                        .thumbnail(0.3f)
                        .placeholder(R.drawable.round_plat)
                        .into(holder.thumbnail)
                } else {
                    Glide.with(holder.itemView.context)
                        .load(item.filePath)
                        .centerCrop()
                        .thumbnail(0.3f)
                        .placeholder(R.drawable.round_plat)
                        .into(holder.thumbnail)
                }
                if (item.fileType == MEDIA_TYPE_VIDEO) {
                    holder.coverIcon.setImageResource(R.drawable.videocam)
                } else {
                    holder.coverIcon.setImageResource(R.drawable.ic_audio)
                }

                // Tapping a row opens it through LaunchUtil only when the item has a URI; rows
                // with only a file path ignore taps.
                holder.itemView.setOnClickListener {
                    val uri = item.uri
                    if (uri != null) {
                        LaunchUtil.actionView(
                            it.context,
                            uri,
                            item.fileType
                        )
                    }
                }

                // The long-press dialog showing title and path is attached only in debug mode.
                if (DebugMode.isDebugMode()) {
                    holder.itemView.setOnLongClickListener {
                        showDebugInfo(it.context, item.title, item.filePath)
                        true
                    }
                }
            }
            if (item is EmptyInfo && holder is EmptyViewHolder) {
                holder.bind(item)
            }
        }

        /**
         * Shows the dialog only when the context is an AppCompatActivity. Both button callbacks do
         * nothing, so OK simply dismisses it.
         */
        private fun showDebugInfo(context: Context, title: String?, filePath: String?) {
            if (context is AppCompatActivity) {
                AlertFragment.show(context, object : AlertFragment.Listener {
                    override fun onPositiveButtonClicked() {

                    }

                    override fun onNegativeButtonClicked() {

                    }
                }, 0, title, 0, filePath, android.R.string.ok, 0)
            }
        }

    }


    /**
     * Looks up the row's child views once per holder so binding does not repeat findViewById
     * calls.
     */
    private class FileViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val title: TextView = item.findViewById(R.id.title)
        val diskSpace: TextView = item.findViewById(R.id.file_size)
        val thumbnail: ImageView = item.findViewById(R.id.icon)
        val checkedBox: CheckBox = item.findViewById(R.id.checkbox)
        val coverIcon: ImageView = item.findViewById(R.id.cover_icon)
    }

    override fun onClick(view: View?) {
        // Clicks with a null view are ignored.
        view ?: return
        val id: Int = view.id
        if (id == com.talletia.extres.R.id.container1) {
            // 取消按钮
            activity?.finish()
        } else if (id == com.talletia.extres.R.id.container2) {
            // 删除按钮
            showDeleteDialog()
        }
    }

    /**
     * Deletion starts only after the user confirms. The completion lambda is empty, so the screen
     * reflects the result only through the observers set up in observerData.
     */
    private fun showDeleteDialog() {
        val fragment = DeleteDialogFragment({
            // 正式删除
            mViewModel.deleteSelectedFile(requireActivity(), deleteFileLauncher!!, {

            })
        })
        fragment.show(parentFragmentManager, "DeleteDialogFragment")
    }


    /**
     * Animates only when the bar is not already visible, so repeated non-empty list updates do not
     * restart the animation. The guideline is shown along with the bar.
     */
    private fun showBottomBar() {
        val visibilityChanged = mBottomBar.visibility != View.VISIBLE
        if (visibilityChanged) {
            mGuideLine.visibility = View.VISIBLE
            UIUtils.setBottomBarVisibilityWithAnim(mBottomBar, View.VISIBLE)
        }
    }

    /**
     * Hiding is immediate, with no animation, and removes the guideline so the list can use the
     * freed space.
     */
    private fun hideBottomBar() {
        mGuideLine.visibility = View.GONE
        mBottomBar.visibility = View.GONE
    }
}
