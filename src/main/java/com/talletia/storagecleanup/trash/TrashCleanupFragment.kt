/*
 * Shows scanned trash as an expandable group list, lets the user tick entries, totals their sizes
 * and deletes the ticked ones before rescanning. Scan results flow from
 * TrashCleanupViewModel.groupInfo into the adapter in observeData, and each check change or list
 * click recomputes the header figures from the adapter's dataList. onResume starts a scan and
 * onPause stops it. Deletion walks the same adapter data on the IO dispatcher, resets a stored
 * scan timestamp, then on the main thread rescans and schedules an interstitial ad request one
 * second later.
 */
package com.talletia.storagecleanup.trash

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity
import com.talletia.sdk.cleanup.utils.TrashUtils
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.ad.AdManager
import com.talletia.storagecleanup.databinding.TrashCleanupFragmentLayoutBinding
import com.talletia.storagecleanup.dialog.AlertFragment
import com.talletia.storagecleanup.firebase.EventDebugManager
import com.talletia.storagecleanup.firebase.UserEvent
import com.talletia.storagecleanup.largefile.SDUtils
import com.talletia.storagecleanup.provider.settings.GlobalSettings
import com.talletia.storagecleanup.tempcommon.StringUtils
import com.talletia.storagecleanup.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the adapter's check listener, so every checkbox change reaches onChanged and refreshes
 * the totals.
 */
internal class TrashCleanupFragment : Fragment(),
    GroupExpandableListAdapter.OnCheckedChangedListener {
    /**
     * Assigned in onCreateView, so any method that touches the views throws if it runs before
     * that.
     */
    private lateinit var binding: TrashCleanupFragmentLayoutBinding
    /**
     * Nullable, yet updateSuggestionInfo and deleteSelectedItems force it non-null, so both
     * require onCreateView to have run.
     */
    private var groupExpandableListAdapter: GroupExpandableListAdapter? = null
    /**
     * Holds the pending ad request, so a newer clean replaces it and onDestroy cancels it.
     */
    private var mLoadAdJob: Job? = null
    /**
     * Kept so that an earlier confirm dialog can be dismissed before a new one opens and when the
     * fragment is destroyed.
     */
    private var mDeleteConfirmDialog: AlertDialog? = null
    private lateinit var viewModel: TrashCleanupViewModel
    /**
     * Receives the adapter's trash click callback, which was set in onCreateView, and opens the
     * whitelist prompt for that entry.
     */
    private val mTrashItemClickListener = object : TrashItemClickListener {
        override fun onItemClicked(trashEntity: TrashEntity) {
            showAddTrashToWhiteListDialog(trashEntity)
        }
    }

    interface TrashItemClickListener {
        fun onItemClicked(trashEntity: TrashEntity)
    }

    private fun showAddTrashToWhiteListDialog(trashEntity: TrashEntity) {
        // Returns without showing anything once the fragment is detached.
        val context = context ?: return
        // show a dialog to add the trash to white list to ignore.
        val trashType = trashEntity.trashType
        // type 2 is described by its path, types 0 and 4 by their app name
        val message = "${
            when {
                trashType == TrashEntity.INDEX_APK -> {
                    "${SDUtils.getPathStringV1(
                        trashEntity.rubbishKey[0] as String)} ${
                        TrashUtils.getTrashDescriptionByType(
                            context,
                            trashEntity.description
                        )
                    }"
                }

                trashType == TrashEntity.INDEX_SOFTWARE_CACHE || trashType == TrashEntity.INDEX_UNINSTALL_RETAIL -> {
                    "${AppUtils.getAppInfo(context, trashEntity.packageName)
                        ?.appName ?: trashEntity.packageName} ${
                        TrashUtils.getTrashDescriptionByType(
                            context,
                            trashEntity.description
                        )
                    }"
                }

                else -> TrashUtils.getTrashDescriptionByType(context, trashEntity.description)
            }
        }\n${context.getString(R.string.add_to_whitelist_to_ignore)}"
        // One listener serves both buttons and tells them apart by the which argument.
        val listener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> dialog?.dismiss()
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Guards the lateinit field, because touching it before assignment would
                        // throw.
                        if (!::viewModel.isInitialized) return@OnClickListener
                        viewModel.addTrashEntryToWhiteList(trashEntity)
                    }
                }
            }
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.add_to_whitelist)
            .setMessage(message)
        builder.setNegativeButton(android.R.string.cancel, listener)
            .setPositiveButton(R.string.add, listener)
        // This dialog is not stored, so onDestroy does not dismiss it, unlike the delete
        // confirmation.
        builder.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.trash_cleanup_fragment_layout,
            container, false
        )
        groupExpandableListAdapter = GroupExpandableListAdapter(
            requireContext(), this
        )
        groupExpandableListAdapter!!.setTrashClickListener(mTrashItemClickListener)
        binding.recyclerViewCommonExpand.setAdapter(groupExpandableListAdapter)
        // The row's tag holds its ChildViewHolder, so a click anywhere on the row toggles the
        // checkbox. Returning false leaves the event unconsumed.
        binding.recyclerViewCommonExpand.setOnChildClickListener { _, view, _, _, _ ->
            val holder =
                view.tag as GroupExpandableListAdapter.ChildViewHolder?
            holder?.checkbox?.toggle()
            updateSuggestionInfo()
            false
        }
        // Returning false keeps the list's own expand and collapse on group clicks, and the totals
        // are refreshed either way.
        binding.recyclerViewCommonExpand.setOnGroupClickListener { _, _, _, _ ->
            updateSuggestionInfo()
            false
        }
        binding.cleanup.setOnClickListener {
            showDeleteConfirmDialog()
        }
        // Created after the adapter exists, so that observeData can push the first emission
        // straight into it.
        viewModel = ViewModelProvider(this)[TrashCleanupViewModel::class.java]
        observeData()
        return binding.root
    }

    private fun observeData() {
        // Bound to the view lifecycle, so a recreated view gets the latest list again. A non-empty
        // list opens its first group, and an empty or null list shows the unavailable panel. The
        // enable set here is overridden by updateSuggestionInfo when nothing is selected.
        viewModel.groupInfo.observe(viewLifecycleOwner) { groupInfoList ->
            groupExpandableListAdapter?.setData(groupInfoList)
            binding.scanTrashInProgress.visibility = View.GONE
            if (groupInfoList != null && groupInfoList.size > 0) {
                binding.trashMain.visibility = View.VISIBLE
                binding.trashUnavailable.visibility = View.GONE
                binding.recyclerViewCommonExpand.expandGroup(0)
                binding.cleanup.isEnabled = true
            } else {
                binding.trashMain.visibility = View.GONE
                binding.trashUnavailable.visibility = View.VISIBLE
                binding.cleanup.isEnabled = false
            }
            updateSuggestionInfo()
        }
    }

    override fun onChanged(checked: Boolean) {
        updateSuggestionInfo()
    }

    /**
     * The scan total adds every group's totalSize whatever is ticked. The selected total adds the
     * checked grandchildren's totalSize, plus fileSize for checked children whose userData is a
     * TrashEntity. For example, a 50 MB checked file child and 20 MB of checked grandchildren give
     * 70 MB selected.
     */
    private fun updateSuggestionInfo() {
        val adapter = groupExpandableListAdapter!!
        var scanTotalSize: Long = 0
        var selectedTotalSize: Long = 0
        for (groupInfo in adapter.dataList) {
            scanTotalSize += groupInfo.totalSize
            val childInfoList = groupInfo.children ?: continue
            for (childInfo in childInfoList) {
                // An app-cache package row counts its checked items.
                childInfo?.grandChildren?.forEach { if (it.isChecked) selectedTotalSize += it.totalSize }
                if (childInfo != null && childInfo.isChecked) {
                    if (childInfo.userData !is TrashEntity) continue
                    val rubbishEntity = childInfo.userData as TrashEntity
                    selectedTotalSize += rubbishEntity.fileSize
                }
            }
        }

        // The pair splits the number from its unit so that the two can go into separate text
        // views.
        val sizePair = StringUtils.byteConverse2GMKPair(scanTotalSize)
        binding.scanSize.text = "${sizePair.first}"
        binding.sizeUnit.text = sizePair.second
        // Cleanup stays enabled only while something is selected.
        binding.cleanup.isEnabled = selectedTotalSize > 0
        binding.selectedSize.text =
            getString(R.string.selected_item, StringUtils.byteConverse2GMK(selectedTotalSize))
    }

    override fun onResume() {
        super.onResume()
        scanTrash()
    }

    /**
     * The view model reports whether a scan actually started, and the progress view is shown only
     * then. It is hidden again when groupInfo emits.
     */
    fun scanTrash() {
        viewModel.viewModelScope.launch {
            val needScan = viewModel.scanTrash()
            if (needScan) {
                binding.scanTrashInProgress.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stopping here means each return to the screen starts a fresh scan in onResume.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopTrashScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDeleteConfirmDialog()
        mLoadAdJob?.cancel()
    }

    private fun showDeleteConfirmDialog() {
        // Dismisses any earlier dialog first so that only one confirmation is open. Cancel simply
        // closes it, and confirm runs deleteTrash.
        dismissDeleteConfirmDialog()
        mDeleteConfirmDialog =
            AlertDialog.Builder(context).setTitle(R.string.delete)
                .setMessage(R.string.delete_confirm_msg).setPositiveButton(
                    R.string.confirm_delete
                ) { _, _ ->
                    deleteTrash()
                }.setNegativeButton(android.R.string.cancel
                ) { _, _ -> }.create()
        mDeleteConfirmDialog?.show()
    }

    private fun deleteTrash() {
        // Runs in lifecycleScope on the IO dispatcher, so the file deletion stays off the main
        // thread and is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            deleteSelectedItems()
            //重置精清扫描时间戳为0
            GlobalSettings.getInstance().setLastFineTrashScanTimestamps(0L)
            // Returns to the main thread because scanTrash and the ad request touch the views and
            // the activity.
            withContext(Dispatchers.Main) {
                scanTrash()
                showAdWhenCleaned()
            }
        }
    }

    fun showAdWhenCleaned() {
        // Cancelling the previous job means that several cleans within one second lead to a single
        // ad request.
        mLoadAdJob?.cancel()
        mLoadAdJob = lifecycleScope.launch {
            delay(1000)
            AdManager.getInstance(requireContext()).requestInsertAd(requireActivity())
        }
    }

    private fun dismissDeleteConfirmDialog() {
        if (mDeleteConfirmDialog != null && mDeleteConfirmDialog!!.isShowing) {
            mDeleteConfirmDialog!!.dismiss()
        }
    }

    /**
     * A child of type 0 deletes only its checked grandchildren and ignores its own check state.
     * Other children are deleted when checked. The bytes returned by each clean() are summed.
     */
    private fun deleteSelectedItems(): Long {
        val adapter = groupExpandableListAdapter!!
        val dataList = adapter.dataList
        var deletedSize: Long = 0
        for (groupInfo in dataList) {
            val childInfoList = groupInfo.children ?: continue
            for (childInfo in childInfoList) {
                // type 0 is a child that holds grand children
                if (childInfo.type == 0) {
                    for (grandChild in childInfo.grandChildren) {
                        if (grandChild.isChecked) {
                            // clean children data.
                            deletedSize += grandChild.clean()
                        }
                    }
                } else {
                    if (childInfo.isChecked) {
                        deletedSize += childInfo.clean()
                    }
                }
            }
        }
        sendTrashCleanEvent(deletedSize)
        return deletedSize
    }

    private fun sendTrashCleanEvent(deletedSize: Long) {
        // A total of zero or less sends no event.
        if (deletedSize <= 0) return
        // Failures while sending are caught and printed, so the deletion flow still continues to
        // rescan.
        try {
            // Integer division truncates, so 2,500,999 bytes are reported as 2500.
            EventDebugManager.sendEvent(UserEvent.CleanupOfTrash(deletedSize / 1000))// size in KB
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "TrashCleanupFragment"
        /**
         * Shows the alert only when the context is an AppCompatActivity, and otherwise only logs.
         * Both button callbacks do nothing.
         */
        fun showDebugSettings(context: Context, title: String?, message: String?) {
            Log.i(TAG, "showDebugSettings")
            if (context is AppCompatActivity) {
                Log.i(TAG, "showDebugSettings")
                AlertFragment.show(context, object : AlertFragment.Listener {
                    override fun onPositiveButtonClicked() {
                    }

                    override fun onNegativeButtonClicked() {
                    }
                }, 0, title, 0, message, android.R.string.ok, 0)
            }
        }
    }
}
