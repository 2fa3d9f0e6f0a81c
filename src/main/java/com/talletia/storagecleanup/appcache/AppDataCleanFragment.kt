/*
 * Shows a list of apps, each row keyed by a package name, taken from a view model shared with the
 * host activity, with a progress bar while loading. onViewCreated finds the views, starts loading,
 * observes loadState and fileList, and registers a package-update receiver that onDestroyView
 * unregisters. An empty result is swapped for a single EmptyInfo row so the adapter draws the
 * empty layout. Tapping an app row opens the system app details screen for its package. Icons are
 * looked up lazily and stored on the data item.
 */
package com.talletia.storagecleanup.appcache

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talletia.mifavor.widget.ProgressBarZTE
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.media_clean.RecyclerTouchListener
import com.talletia.storagecleanup.resources.base.BaseFragment

class AppDataCleanFragment : BaseFragment(R.layout.layout_cache_clean), View.OnClickListener {

    companion object {

        const val TAG = "AppDataCleanFragment"

    }

    private lateinit var mList: RecyclerView
    private lateinit var mLoadProgressBar: ProgressBarZTE
    private var mAllCheckItem: MenuItem? = null
    private lateinit var mAdapter: AppAdapter
    /**
     * Scoped to the activity, so the loaded list and load state outlive this fragment's view and
     * are shared with other fragments of the same activity.
     */
    private val mViewModel: AppDataCleanViewModel by activityViewModels()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        // Loading starts before observing, which loses nothing: a LiveData observer receives the
        // current value once it becomes active.
        mViewModel.loadData()
        observerData()
        // Registered every time the view is created and paired with the stop call in
        // onDestroyView, so each register has one matching unregister.
        mViewModel.startPackageUpdateReceiver(requireContext())
    }

    private fun observerData() {
        mViewModel.loadState.observe(viewLifecycleOwner) {
            // Any state other than LOAD_STATE_LOADING counts as finished. It hides the progress
            // bar and shows the select-all item, and the safe call leaves that item alone while it
            // is null.
            if (it == LOAD_STATE_LOADING) {
                mLoadProgressBar.visibility = View.VISIBLE
            } else {
                mLoadProgressBar.visibility = View.GONE
                mAllCheckItem?.isVisible = true
            }
        }

        mViewModel.fileList.observe(viewLifecycleOwner) {
            // For example, an empty result becomes a one-item list holding
            // EmptyInfo(APP_CACHE_TYPE), which getItemViewType maps to VIEW_TYPE_EMPTY.
            val list = it.ifEmpty {
                mutableListOf<ViewHolderData>(EmptyInfo(APP_CACHE_TYPE))
            }
            mAdapter.submitList(list)
        }
    }

    override fun onClick(v: View) {
        TODO("Not yet implemented")
    }

    private fun setupView(view: View) {
        mLoadProgressBar = view.findViewById(R.id.progress)
        mList = view.findViewById(R.id.list)
        mList.layoutManager = LinearLayoutManager(view.context)
        // DIFF_CB decides which rows submitList treats as the same item or as changed when it
        // swaps in a new list.
        mAdapter = AppAdapter(ViewHolderData.DIFF_CB)
        mList.adapter = mAdapter
        mList.addOnItemTouchListener(
            RecyclerTouchListener(
                requireContext(), mList,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        val currentList = mAdapter.currentList
                        // Rejects positions outside the current list, such as a negative value,
                        // before indexing into it.
                        if (position >= 0 && position < currentList.size) {
                            val fileInfo = currentList[position]
                            // Only app rows react. A tap on the empty placeholder does nothing.
                            if (fileInfo is FileInfoData) {
                                try {
                                    val intent =
                                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                            // A "package:" URI plus the package name selects that
                                            // app's details screen. If the launch throws, the
                                            // exception is printed and the tap is ignored.
                                            data = Uri.parse("package:" + fileInfo.pkgName)
                                        }
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    override fun onLongClick(view: View, position: Int) {

                    }

                })
        )
    }

    /**
     * Looks up the title and icon views once per holder, so binding only sets their content.
     */
    private class CacheViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val title: TextView = item.findViewById(R.id.title)
        val thumbnail: ImageView = item.findViewById(R.id.icon)
    }

    private class AppAdapter(cb: DiffUtil.ItemCallback<ViewHolderData>) :
        ListAdapter<ViewHolderData, RecyclerView.ViewHolder>(cb) {

        companion object {

            /**
             * These values link getItemViewType to onCreateViewHolder and must stay distinct.
             */
            const val VIEW_TYPE_FILE = 1

            const val VIEW_TYPE_EMPTY = 0

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_EMPTY -> {
                    EmptyViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_media_clean_empty, parent, false)
                    )
                }

                VIEW_TYPE_FILE -> {
                    CacheViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.app_cache_clean_file_item, parent, false)
                    )
                }

                else -> {
                    // Any view type without a layout ends here with an exception.
                    throw IllegalStateException()
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            val data = getItem(position)
            return when (data) {
                is FileInfoData -> {
                    VIEW_TYPE_FILE
                }

                is EmptyInfo -> {
                    VIEW_TYPE_EMPTY
                }

                else -> {
                    // RecyclerView.Adapter's default returns 0, so any other ViewHolderData
                    // subtype gets VIEW_TYPE_EMPTY and the empty layout.
                    super.getItemViewType(position)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = getItem(position)
            // The empty row needs no binding, so only an app row paired with a CacheViewHolder is
            // filled in.
            if (data is FileInfoData && holder is CacheViewHolder) {
                holder.title.text = data.title
                val icon = data.appIcon
                // A cached icon is reused. Otherwise PackageManager supplies it and it is stored
                // on the item, so later binds of the same row skip the lookup.
                if (icon != null) {
                    holder.thumbnail.setImageDrawable(icon)
                } else {
                    try {
                        val appIcon = holder.itemView.context.packageManager.getApplicationIcon(
                            data.pkgName!!
                        )
                        holder.thumbnail.setImageDrawable(appIcon)
                        data.appIcon = appIcon
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Used when the package is no longer installed. Nothing is cached, so the
                        // next bind tries the lookup again.
                        holder.thumbnail.setImageResource(R.drawable.ic_file)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver started in onViewCreated. The fragment is still attached here,
        // so requireContext succeeds.
        mViewModel.stopPackageUpdateReceiver(requireContext())
    }
}
