/*
 * Base screen for a checkable expandable file list. Once its view exists, it registers a menu
 * whose check-all item starts hidden and wires a bottom bar with cancel and delete-labelled
 * buttons. It also shows a progress bar over an empty recycler view. Subclasses call setupAdapter
 * with their groups and supply the check-all and operate actions. Child and group-checkbox clicks
 * route to updateSelectContent.
 */
package com.talletia.storagecleanup.shared.expandlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.MenuProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.talletia.mifavor.androidx.widget.RecyclerView
import com.talletia.mifavor.utils.UIUtils
import com.talletia.mifavor.widget.ProgressBarZTE
import com.talletia.storagecleanup.R
import com.talletia.storagecleanup.resources.base.BaseFragment
import com.talletia.storagecleanup.resources.expandadapter.BaseExpandableRecyclerViewAdapter
import com.talletia.storagecleanup.resources.expandadapter.ViewProducer

abstract class CommonExpandListFragment :BaseFragment(R.layout.layout_common_expand_list), View.OnClickListener{

    /**
     * Set only when the host activity inflates the menu, so it stays null before that.
     */
    protected var mAllCheckItem : MenuItem? = null
    protected var mBottomBar: ViewGroup? = null
    protected var mOperateText2: TextView? = null
    protected var mLoadProgressBar: ProgressBarZTE? = null
    protected var mRecyclerView: RecyclerView? = null
    protected var mAdapter : CheckExpandListAdapter<FileChild, FileGroup<FileChild>>? = null


    /**
     * initBottomBar and setupView read the fragment's view, which is already set when this
     * callback runs, so their early returns do not trigger from here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMenu()
        initBottomBar()
        setupView()
    }

    protected fun initMenu(){
        // Binding the provider to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not add the menu a second time.
        requireActivity().addMenuProvider(object : MenuProvider{
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_expand_list,menu)
                mAllCheckItem = menu.findItem(R.id.check_all)
                // Nothing in this class shows the item again; a subclass can do so through
                // mAllCheckItem.
                mAllCheckItem?.isVisible = false
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when(menuItem.itemId){
                    R.id.check_all ->{
                        execCheckAll()
                        return true
                    }
                }
                // Returning false leaves other items, such as the home button the activity closes
                // on, to the activity and other providers.
                return false
            }

        }, viewLifecycleOwner)
    }

    /**
     * The cancel and operate buttons both use this fragment as their listener, and onClick tells
     * them apart by view id.
     */
    private fun initBottomBar(){
        val rootView = view ?: return
        mBottomBar = rootView.findViewById(R.id.bottom_bar_common_bottom_ly)
        val cancelBtn = rootView.findViewById<ViewGroup>(R.id.btn_cancel_common_bottom_ly)
        cancelBtn.setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.iv_left_btn_common_bottom_ly)
            .setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_close)
        rootView.findViewById<TextView>(R.id.tv_title_left_btn_common_bottom_ly).text = getString(android.R.string.cancel)

        // default second btn
        val operateBtn = rootView.findViewById<ViewGroup>(R.id.btn_operate_common_bottom_ly)
        operateBtn.setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.iv_right_btn_common_bottom_ly)
            .setImageResource(com.talletia.storagecleanup.resources.R.drawable.ic_delete)
        mOperateText2 = rootView.findViewById(R.id.tv_title_right_btn_common_bottom_ly)
        mOperateText2?.text = getString(R.string.delete)

        showBottomBar()
    }


    abstract fun execCheckAll()


    /**
     * The progress bar is made visible here and nothing in this class hides it, so the loading
     * code in the subclass is left to do that.
     */
    private fun setupView(){
        val rootView = view ?: return
        mLoadProgressBar = rootView.findViewById(R.id.progress_common_expand)
        mLoadProgressBar?.visibility = View.VISIBLE
        mRecyclerView = rootView.findViewById(R.id.recycler_view_common_expand)
        mRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(rootView.context)
        }
    }

    protected fun updateSelectContent(){

    }

    /**
     * Cancel finishes the whole host activity rather than only this fragment; the operate button
     * defers to the subclass's execAction.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel_common_bottom_ly ->{
                activity?.finish()
            }
            R.id.btn_operate_common_bottom_ly -> {
                execAction()
            }
        }
    }

    abstract fun execAction()

    protected fun showBottomBar(){
        // Skips the animated change when the bar was not found or is already visible, so repeated
        // calls do not rerun the animation.
        if(mBottomBar != null && mBottomBar!!.visibility != View.VISIBLE) {
            UIUtils.setBottomBarVisibilityWithAnim(mBottomBar, View.VISIBLE)
        }
    }
    protected fun hideBottomBar(){
        mBottomBar?.let {
            UIUtils.setBottomBarVisibilityWithAnim(it,View.GONE)
        }
    }

    /**
     * Each call builds a new adapter from data and replaces the recycler's previous one, so the
     * list starts from a fresh adapter every time.
     */
    protected fun setupAdapter(data: List<FileGroup<FileChild>>){
        mRecyclerView?.visibility = View.VISIBLE
        mAdapter = CheckExpandListAdapter(data)
        mRecyclerView?.adapter = mAdapter
        // Supplies the base adapter's empty view from the common empty layout; binding does
        // nothing because that layout shows no data.
        mAdapter?.setEmptyViewProducer(object : ViewProducer {
            override fun onCreateViewHolder(parent: ViewGroup?): androidx.recyclerview.widget.RecyclerView.ViewHolder {
                val rootView = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_common_empty, parent, false)
                return ViewProducer.DefaultEmptyViewHolder(rootView)
            }

            override fun onBindViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?) {
            }
        })

        mAdapter?.setListener(object : BaseExpandableRecyclerViewAdapter.ExpandableRecyclerViewOnClickListener<FileGroup<FileChild>, FileChild>{
            // Expand interception, group clicks and long clicks get no handling here; only child
            // clicks and group checkbox clicks call updateSelectContent.
            override fun onInterceptGroupExpandEvent(groupItem: FileGroup<FileChild>?, isExpand: Boolean): Boolean {
                return false
            }

            override fun onGroupClicked(groupItem: FileGroup<FileChild>?) {
            }

            override fun onChildClicked(groupItem: FileGroup<FileChild>?, childItem: FileChild?) {
                updateSelectContent()
            }

            override fun onGroupCheckableRegionClicked(groupBean: FileGroup<FileChild>?) {
                updateSelectContent()
            }

            override fun onGroupLongClicked(groupItem: FileGroup<FileChild>?): Boolean {
                return false
            }

        })
    }
}
