/*
 * Shows three photo-cleaning categories (screenshot, similar, all), each with a disk-space
 * summary, and opens the clean page for the row the user taps. When the view is created, the
 * fragment wires up the list and asks the view model to load. It then fills the rows from the view
 * model's current values and observes each size value, so a change rewrites only the row whose
 * category matches. The fragment and adapter share the adapter's mutable list: the fragment edits
 * the rows directly, then notifies the adapter.
 */
package com.talletia.storagecleanup.media_clean

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseFragment
import com.talletia.storagecleanup.utils.FormatUtil

class PhotoCleanTypeFragment: BaseFragment(R.layout.layout_photo_clean) {
    companion object {
        const val TAG = "PhotoCleanTypeFragment"
    }

    private lateinit var mAdapter: PhotoCleanTypeAdapter
    private lateinit var mList: RecyclerView

    private var mProgress: ProgressBar? = null

    /**
     * diskSpace is mutable so notifyItemChanged can rewrite the summary in place. cleanType stays
     * fixed and is how a row is found.
     */
    data class PhotoCleanTypeData(val cleanType: Int, val title: String, var diskSpace: String)

    private val mViewModel: PhotoCleanTypeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mList = view.findViewById(R.id.list)
        setupList()
    }

    private fun setupList() {
        mList.layoutManager = LinearLayoutManager(requireContext())
        mAdapter = PhotoCleanTypeAdapter()
        mList.adapter = mAdapter

        // Taps are resolved by position through a touch listener. A position outside the list
        // gives null from getItemData, so no page opens. Long clicks do nothing.
        mList.addOnItemTouchListener(RecyclerTouchListener(requireContext(),
            mList, object : RecyclerTouchListener.ClickListener {
                override fun onClick(view: View, position: Int) {
                    mAdapter.getItemData(position)?.let {
                        LaunchUtil.startPhotoCleanPage(requireContext(), it.cleanType)
                    }
                }

                override fun onLongClick(view: View?, position: Int) {}
            }))

        // Loading starts before the observers attach. updateUI reads whatever values already
        // exist, and the observers deliver the values that arrive later.
        mViewModel.loadData()
        observerData()
    }

    private fun observerData() {
        // The rows must exist before the observers attach, or notifyItemChanged would find no row
        // to update. An observer that fires on attach just rewrites the row that updateUI built.
        updateUI()
        mViewModel.screenshotDiskSpace.observe(viewLifecycleOwner) {
            notifyItemChanged(PHOTO_CLEAN_TYPE_SCREENSHOT, it)
        }
        mViewModel.similarPhotoDiskSpace.observe(viewLifecycleOwner) {
            notifyItemChanged(PHOTO_CLEAN_TYPE_SIMILAR, it)
        }
        mViewModel.allPhotoDiskSpace.observe(viewLifecycleOwner) {
            notifyItemChanged(PHOTO_CLEAN_TYPE_ALL, it)
        }
    }

    /**
     * Matches by cleanType rather than by position, and does nothing if no row has that type. For
     * example, a similar-photo emission updates the text of the SIMILAR row at index 1 and rebinds
     * only that row.
     */
    private fun notifyItemChanged(type: Int, pair: Pair<Int, Long>?) {
        mAdapter.mData.find {
            it.cleanType == type
        }?.let {
            val index = mAdapter.mData.indexOf(it)
            it.diskSpace = getSummary(pair)
            mAdapter.notifyItemChanged(index)
        }
    }

    private fun updateUI() {
        mAdapter.mData.clear()
        mAdapter.mData.add(PhotoCleanTypeData(PHOTO_CLEAN_TYPE_SCREENSHOT,
            getString(R.string.screen_shot), getSummary(mViewModel.screenshotDiskSpace.value)))
        mAdapter.mData.add(PhotoCleanTypeData(PHOTO_CLEAN_TYPE_SIMILAR,
            getString(R.string.similar_photo), getSummary(mViewModel.similarPhotoDiskSpace.value)))
        mAdapter.mData.add(PhotoCleanTypeData(PHOTO_CLEAN_TYPE_ALL,
            getString(R.string.all_photo), getSummary(mViewModel.allPhotoDiskSpace.value)))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Shows the scanning text while there is no pair yet or the state is loading. For any other
     * state, the second value is formatted as a disk size.
     */
    private fun getSummary(pair: Pair<Int, Long>?): String {
        if (pair == null) {
            return resources.getString(R.string.scanning_contents)
        }

        return if(pair.first == LOAD_STATE_LOADING) {
            resources.getString(R.string.scanning_contents)
        } else {
            FormatUtil.formatDiskSpace(pair.second)
        }
    }

    private class PhotoCleanTypeViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val title: TextView = item.findViewById(R.id.title)
        val diskSpace: TextView = item.findViewById(R.id.disk_space)
    }

    private class PhotoCleanTypeAdapter : RecyclerView.Adapter<PhotoCleanTypeViewHolder>() {
        val mData = mutableListOf<PhotoCleanTypeData>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoCleanTypeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.photo_clean_type_item, parent, false)
            return PhotoCleanTypeViewHolder(view)
        }

        override fun onBindViewHolder(holder: PhotoCleanTypeViewHolder, position: Int) {
            getItemData(position)?.let {
                holder.title.text = it.title
                holder.diskSpace.text = it.diskSpace
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        /**
         * Positions below zero or past the end return null, so a stale or missing position neither
         * crashes nor opens a page.
         */
        fun getItemData(pos: Int): PhotoCleanTypeData? {
            return if (pos >= 0 && pos < mData.size) {
                mData[pos]
            } else {
                null
            }
        }
    }
}
