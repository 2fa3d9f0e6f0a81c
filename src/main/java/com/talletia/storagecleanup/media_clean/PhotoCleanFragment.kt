/*
 * Shows photos in expandable groups laid out as a grid, lets the user check them and delete the
 * checked ones, and keeps all data in a view model shared with the activity. onCreate settles the
 * read permission and registers the delete launcher. onViewCreated then builds the menu, bottom
 * bar and list, starts loading if permission is already held, and observes the model. Load state
 * switches the spinner and attaches the adapter, and the group list refills the adapter. Selection
 * info enables the delete controls and sets the check-all icon, while checkbox changes in the
 * adapter are sent back into the view model.
 */
package com.talletia.storagecleanup.media_clean

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talletia.mifavor.utils.UIUtils
import com.talletia.mifavor.widget.ProgressBarZTE
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.media_clean.delete.DeleteFileUtil
import com.talletia.storagecleanup.resources.base.BaseFragment
import com.talletia.storagecleanup.resources.expandadapter.BaseCheckableExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.resources.expandadapter.BaseExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.resources.expandadapter.ViewProducer
import com.talletia.storagecleanup.utils.ThemeUtils
import com.talletia.storagecleanup.utils.Utils

class PhotoCleanFragment: BaseFragment(R.layout.layout_common_expand_list),
    View.OnClickListener {

    private lateinit var mLoadProgressBar: ProgressBarZTE
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: PhotoCheckExpandListAdapter

    private lateinit var mEmptyInfo: EmptyInfo
    private val mViewModel: PhotoCleanViewModel by activityViewModels()

    /**
     * Set only when the adapter creates the similar-photo header, so it stays null for other clean
     * types and until that header is first built; every reader uses safe calls.
     */
    var mKeepBestSwitchViewHolder: SimilarKeepBestSwitchViewHolder? = null

    private lateinit var mBottomBar: ViewGroup
    private lateinit var mDeleteArea: ViewGroup
    private lateinit var mDeleteIcon: ImageView
    private lateinit var mOperateText2: TextView
    private lateinit var mAllCheckItem: MenuItem
    /**
     * Written by updateAllCheckItemMenu and read by the check-all handler: 0 means a tap selects
     * everything, 2 means a tap clears everything.
     */
    private var allCheckState = 0 // 0-none ; 2-all
    /**
     * True either when permission was already held at onCreate or after the grant callback;
     * onViewCreated starts loading only when it is already true.
     */
    private var mHasPermission = false
    private lateinit var deleteFileLauncher: DeleteFileUtil.DeleteLaunchHolder
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so in the already-granted case mHasPermission is true by the
        // time the view decides whether to load.
        requestPermission()
        initDeleteFun()
    }

    private fun requestPermission(){
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // A launcher is registered only when permission is missing; otherwise
        // requestPermissionLauncher stays null, which onDestroy tolerates through a safe call.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // 未授权，进行权限申请
            requestPermissionLauncher = requireActivity().registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                mHasPermission = isGranted
                if (mHasPermission) {
                    mViewModel.loadData()
                } else {
                    Toast.makeText(requireContext(),
                        com.talletia.storagecleanup.R.string.permissions_not_granted,
                        Toast.LENGTH_SHORT).show()
                    // Without the permission nothing can be listed, so the screen closes right
                    // after the toast.
                    activity?.finish()
                }
            }
            requestPermissionLauncher?.launch(permission)
        } else {
            // 已授权，执行操作
            mHasPermission = true
        }
    }

    private fun initDeleteFun(){
        val activityResultContract = ActivityResultContracts.StartIntentSenderForResult()
        // One callback object goes both into the holder and into the registration, so results from
        // this launcher reach the callback the holder carries.
        val activityResultCallback = DeleteFileUtil.DeleteMediaFileResultCallback()
        deleteFileLauncher = DeleteFileUtil.DeleteLaunchHolder(activityResultCallback)
        val activityResultLauncher =
            requireActivity().registerForActivityResult(activityResultContract, activityResultCallback)
        // The holder is handed to the view model when deleting, so its launcher must be filled in
        // here before any delete can start.
        deleteFileLauncher.launcher = activityResultLauncher
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before the list's empty view is bound, since that binding reads
        // mEmptyInfo.
        mEmptyInfo = EmptyInfo(mViewModel.photoCleanType)

        initMenu()

        initBottomBar(view)

        setupView(view)
        // When permission was missing, loading is left to the permission callback instead.
        if(mHasPermission){
            mViewModel.loadData()
        }

        observerData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both launchers were registered on the activity rather than on this fragment, so they are
        // unregistered here explicitly; the check skips the delete launcher if initDeleteFun never
        // assigned it.
        if (this::deleteFileLauncher.isInitialized) {
            deleteFileLauncher.launcher?.unregister()
        }
        requestPermissionLauncher?.unregister()
    }

    private fun observerData(){
        //获取loadState
        val loadState = mViewModel.loadState
        loadState.observe(viewLifecycleOwner){
            // Any value other than the loading state, including null, hides the spinner.
            if (it != null && it == LOAD_STATE_LOADING){
                mLoadProgressBar.visibility = View.VISIBLE
            }else{
                mLoadProgressBar.visibility = View.GONE

                // The adapter is attached only once loading has ended, and only the first time, so
                // nothing is shown in the list before the first load completes.
                if (mRecyclerView.adapter != mAdapter) {
                    mRecyclerView.adapter = mAdapter
                }
            }
        }

        //获取groupData
        val groupList = mViewModel.groupList
        groupList.observe(viewLifecycleOwner){
            // An empty list posted while still loading is ignored; a non-empty list posted during
            // loading is still shown.
            if(mViewModel.loadState.value == LOAD_STATE_LOADING && it.isEmpty()){
                return@observe
            }
            Log.d(TAG,  "observerData:groupList:original size:${it.size}")

            // Each change replaces the whole group list, expands the first group and redraws
            // everything.
            mAdapter.groups = it
            mAdapter.enableFirstAllExpand()
            mAdapter.notifyDataSetChanged()
            // The header tip shows the group count, so it is refreshed on every change; the holder
            // may still be null if the header has not been created.
            if (mViewModel.photoCleanType == PHOTO_CLEAN_TYPE_SIMILAR) {
                mKeepBestSwitchViewHolder?.foundSimilarTip?.text = getSimilarGroupText()
            }

            // The menu may not exist yet; onCreateMenu sets the same visibility itself from the
            // current value.
            if(this::mAllCheckItem.isInitialized){
                mAllCheckItem.isVisible = !it.isNullOrEmpty()
            }
        }

        val selectInfo = mViewModel.selectInfo
        selectInfo.observe(viewLifecycleOwner){
            // The delete area, icon and label are enabled only while at least one file is checked.
            mDeleteArea.isEnabled = it.count > 0
            mDeleteIcon.isEnabled = it.count > 0
            mOperateText2.isEnabled = it.count > 0
            updateAllCheckItemMenu(it)
        }

    }


    /**
     * Portuguese uses a plural resource and every other language uses one formatted string; with 3
     * groups the plural lookup is getQuantityString(res, 3, 3), and a null list counts as 0.
     */
    fun getSimilarGroupText() : String{
        val localLanguage = Utils.getLanguage()
        val groupSize = mViewModel.groupList.value?.size ?: 0
        return if(TextUtils.equals(localLanguage, "pt")){
            resources.getQuantityString(com.talletia.storagecleanup.R.plurals.found_similar_photo_tip_plurals,
                groupSize, groupSize)
        }else{
            getString(R.string.found_similar_photo_tip, groupSize)
        }
    }

    private fun initMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            @SuppressLint("RestrictedApi")
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // The item is reused if the menu already holds it, so the menu resource is
                // inflated only once.
                var check_all = menu.findItem(com.talletia.storagecleanup.R.id.check_all)
                if (check_all == null) {
                    menuInflater.inflate(com.talletia.storagecleanup.R.menu.menu_media_clean, menu)
                    check_all = menu.findItem(com.talletia.storagecleanup.R.id.check_all)
                }
                mAllCheckItem = check_all
                //hide tooltip
                mAllCheckItem.setTitle(null)
                var groupList = mViewModel.groupList.value
                mAllCheckItem.isVisible = groupList != null && groupList.isNotEmpty()

                val selectedInfo = mViewModel.selectInfo.value
                // The selection observer may have fired before the menu existed, so the icon is
                // synced here from the current value.
                selectedInfo?.let {
                    updateAllCheckItemMenu(it)
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                val itemId = menuItem.itemId
                if(itemId == com.talletia.storagecleanup.R.id.check_all){
                    // The adapter's checked set is toggled first, then the view model is told;
                    // allCheckState 2 means everything is checked, so this tap clears all.
                    if(this@PhotoCleanFragment::mAdapter.isInitialized){
                        mAdapter.selectAllOrNoneToCheckedSet()
                    }
                    if(allCheckState == 2){
                        mViewModel.selectAll(false)
                    }else{
                        mViewModel.selectAll(true)
                    }
                    return true
                }
                return false
            }
        }, viewLifecycleOwner)
    }

    private fun updateAllCheckItemMenu(info: SelectedInfo) {
        // The total is the sum of childCount over all groups; with groups of 4 and 3 the total is
        // 7, so the icon shows all-checked only when exactly 7 files are selected.
        val currentAllCount = (mViewModel.groupList.value
            ?: listOf()).sumOf { group -> group.childCount }
        if(!this::mAllCheckItem.isInitialized ) return
        // The currentAllCount > 0 test keeps an empty list from counting as all checked through 0
        // == 0.
        if(currentAllCount == info.count && currentAllCount > 0){
            allCheckState = 2
            mAllCheckItem.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all)
        }else {
            allCheckState = 0
            mAllCheckItem.setIcon(com.talletia.storagecleanup.resources.R.drawable.ic_check_all_off)
        }
    }

    private fun initBottomBar(rootView: View) {
        // Slot 1 of the bottom bar becomes cancel and slot 2 becomes delete; onClick tells them
        // apart by their container ids.
        mBottomBar = rootView.findViewById(com.talletia.extres.R.id.bottombar)
        val cancelArea: ViewGroup = rootView.findViewById(com.talletia.extres.R.id.container1)
        cancelArea.setOnClickListener(this)
        val cancelIcon: ImageView = rootView.findViewById(com.talletia.extres.R.id.operateView1)
        cancelIcon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_close)
        val cancelText: TextView = rootView.findViewById(com.talletia.extres.R.id.operateTextView1)
        cancelText.text = getString(android.R.string.cancel)

        mDeleteArea = rootView.findViewById(com.talletia.extres.R.id.container2)
        mDeleteArea.setOnClickListener(this)
        mDeleteIcon = rootView.findViewById(com.talletia.extres.R.id.operateView2)
        mDeleteIcon.setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_delete)
        mOperateText2 = rootView.findViewById(com.talletia.extres.R.id.operateTextView2)
        mOperateText2.text = getString(R.string.delete)

        showBottomBar()
    }

    private fun setupView(rootView: View) {

        mLoadProgressBar = rootView.findViewById(R.id.progress_common_expand)
        mRecyclerView = rootView.findViewById(R.id.recycler_view_common_expand)

        // Photo cells take one column each, while full-row types take all gridNumColumns.
        val gridNumColumns = ThemeUtils.getGridNumColumns(requireActivity())
        mAdapter = PhotoCheckExpandListAdapter()
        val gridLayoutManager = GridLayoutManager(context, gridNumColumns)
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                val adapter = mAdapter
                val type = adapter.getItemViewType(position)
                // these view types (day title, empty view, similar-photo header) fill the whole row
                if(type == 268435456 || type == 1073741824 || type == ViewProducer.VIEW_TYPE_HEADER){
                    return gridNumColumns
                }
                return 1
            }
        }
        mRecyclerView.layoutManager = gridLayoutManager
        mAdapter.setEmptyViewProducer(object : ViewProducer{
            override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
                val inflate = LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.layout_media_clean_empty, parent, false)
                return EmptyViewHolder(inflate)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder?) {
                if(holder is EmptyViewHolder){
                    holder.bind(mEmptyInfo)
                }
            }
        })

        if(mViewModel.photoCleanType == PHOTO_CLEAN_TYPE_SIMILAR){
            mAdapter.setHeaderViewProducer( object : ViewProducer{
                override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
                    val inflate = LayoutInflater.from(parent!!.context)
                        .inflate(R.layout.layout_photo_similar_keep_best_item, parent, false)
                    // The holder is kept so the group-list observer can update the tip text later
                    // without rebinding.
                    mKeepBestSwitchViewHolder =
                        SimilarKeepBestSwitchViewHolder(inflate)
                    return mKeepBestSwitchViewHolder as SimilarKeepBestSwitchViewHolder
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder?) {
                    if(holder is SimilarKeepBestSwitchViewHolder){
                        holder.foundSimilarTip.text = getSimilarGroupText()
                    }
                }
            }, false)
        }else {
            // Clean types other than similar show no header.
            mAdapter.setHeaderViewProducer(null, false)
        }

        //list click events, nothing handled here
        mAdapter.setListener(object :
            BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<PhotoGroup, PhotoFile> {
            override fun onGroupClicked(groupItem: PhotoGroup?) {

            }

            override fun onInterceptGroupExpandEvent(
                groupItem: PhotoGroup?,
                isExpand: Boolean
            ): Boolean {
                return false
            }

            override fun onGroupLongClicked(groupItem: PhotoGroup?): Boolean {
                return false
            }

            override fun onChildClicked(groupItem: PhotoGroup?, childItem: PhotoFile?) {

            }

            override fun onGroupCheckableRegionClicked(groupBean: PhotoGroup?) {
            }
        })

        //list check status change , data operation
        mAdapter.setOnCheckStatusChangeListener(
            object :
                BaseCheckableExpandableRecyclerViewAdapter.CheckStatusChangeListener<PhotoGroup, PhotoFile> {
                override fun onInterceptGroupCheckStatusChange(
                    groupItem: PhotoGroup,
                    targetStatus: Boolean
                ): Boolean {
                    // The selection is recorded in the view model first, and false is returned so
                    // the change is not intercepted.
                    mViewModel.selectGroup(groupItem, targetStatus)
                    return false
                }

                override fun onInterceptChildCheckStatusChange(
                    groupItem: PhotoGroup,
                    childItem: PhotoFile,
                    targetStatus: Boolean
                ): Boolean {
                    // The same pattern applies per file: the view model records the choice, and
                    // false lets the change proceed.
                    mViewModel.selectFileChild(groupItem, childItem, targetStatus)
                    return false
                }
            }
        )
    }

    override fun onClick(v: View?) {
        // A null view is ignored.
        v ?: return
        when(v.id){
            com.talletia.extres.R.id.container1->{
                activity?.finish()
            }
            com.talletia.extres.R.id.container2->{
                showDeleteDialog()
            }
        }
    }


    private fun showDeleteDialog() {
        // Deletion runs only if the dialog invokes its callback; passing deleteFileLauncher lets
        // the view model start the IntentSender request through the launcher registered in
        // initDeleteFun.
        DeleteDialogFragment {
            mViewModel.deleteSelectedFile(
                requireActivity(),
                deleteFileLauncher,
                {}
            )
        }.show(parentFragmentManager, "DeleteDialogFragment")

    }

    private fun showBottomBar() {
        // The animation is skipped when the bar is already visible, so it is not replayed.
        if(mBottomBar.visibility != View.VISIBLE){
            UIUtils.setBottomBarVisibilityWithAnim(mBottomBar, View.VISIBLE)
        }
    }

    protected fun hideBottomBar() {
        UIUtils.setBottomBarVisibilityWithAnim(mBottomBar, View.GONE)
    }

    companion object{
        const val TAG = "PhotoCleanFragment"
    }

}
