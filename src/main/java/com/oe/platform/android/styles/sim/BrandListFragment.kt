/*
 * Shows a letter-indexed, searchable list of brand names or aliases from BrandLists and opens
 * SimPowerTestFragment for the tapped entry. createContentView reads the arguments and wires up
 * the views. On first creation LoadDataTask builds one BrandItem per entry in the background, each
 * with a sort key, and setupAdapter then wraps them in LetterAdapter. The side bar jumps to a
 * letter's position and the search box filters by substring. A click forwards type, index, way,
 * name, shortId, first and extConfig to the next page.
 */
package com.oe.platform.android.styles.sim

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.util.SortKeyUtil
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.LinearLayoutManager
import com.peldebex.widget.recycler.IndexedAdapter
import com.peldebex.widget.recycler.ListEntity
import com.peldebex.widget.recycler.SideBar
import com.ws.up.frame.devices.ir.BrandLists
import java.util.Locale

class BrandListFragment : TitleBarFragment()
{
    private var titleLayout: LinearLayout? = null
    private var backButton: TintImageView? = null
    private var titleView: TextView? = null

    private var searchEdit: EditText? = null
    private var letterView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var sideBar: SideBar? = null

    private var adapter: LetterAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    private var shortId = 0
    private var type: Int = 0
    private var way = 0
    private lateinit var progressDialog: ProgressDialog
    private var first = false
    private var extConfig: Bundle? = null
    private val items = ArrayList<BrandItem>()

    override fun isNetworkCheckEnabled() = false

    override fun createTitleBar(): ViewGroup
    {
        titleLayout!!.tag = true
        return titleLayout!!
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout
    {
        val layout = inflater.inflate(R.layout.frag_sim_brand, container, false) as LinearLayout
        titleLayout = layout.findViewById(R.id.ll_title) as LinearLayout
        backButton = layout.findViewById(R.id.iv_back) as TintImageView
        titleView = layout.findViewById(R.id.tv_title) as TextView
        searchEdit = layout.findViewById(R.id.et_search) as EditText
        letterView = layout.findViewById(R.id.tv_letter) as TextView
        recyclerView = layout.findViewById(R.id.recycler) as RecyclerView
        sideBar = layout.findViewById(R.id.side) as SideBar

        backButton!!.setOnClickListener({
            popBack()
        })

        // arguments!! throws if the fragment was opened without a bundle, while missing keys fall
        // back to 0, false or null.
        type = arguments!!.getInt("type", 0)
        way = arguments!!.getInt("way", 0)
        shortId = arguments!!.getInt("shortId", 0)
        first = (arguments!!.getBoolean("first", false))
        extConfig = arguments!!.getBundle("extConfig")
        // way 0 selects the brand title and brand names; any other value selects the model title
        // and aliases.
        titleView!!.setText(if (way == 0) R.string.choose_brand else R.string.choose_model)
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage(getString(R.string.loading_))

        // items is a field, not part of the view, so a later createContentView on the same
        // instance reuses the loaded list instead of loading it again.
        if (items.isEmpty())
        {
            val task = LoadDataTask()
            // Loading starts 500 ms later, and the side bar and search handlers return early while
            // adapter is still null.
            postRunnableDelayed(Runnable { task.execute() }, 500)
        }
        else
            setupAdapter()

        layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager

        sideBar!!.setOnLetterChangeListener(object : SideBar.OnLetterChangeListener
        {
            override fun onLetterChanged(ltr: String)
            {
                letterView!!.visibility = View.VISIBLE
                letterView!!.text = ltr
                if (adapter == null)
                    return

                // -1 means no entry under that letter; otherwise the list scrolls so that the
                // letter's header sits at the top.
                val position = adapter!!.getLetterPosition(ltr)
                if (position != -1)
                {
                    layoutManager!!.scrollToPositionWithOffset(position, 0)
                }
                else
                {
                    AppHelper.showToast(getString(R.string.not_result_for_keyword, ltr))
                }
            }

            override fun onReleased()
            {
                letterView!!.visibility = View.GONE
            }
        })

        searchEdit!!.setOnEditorActionListener { v, actionId, event ->
            if (adapter == null)
                return@setOnEditorActionListener false

            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                AppHelper.hideKeyboard(v.windowToken)
                val input = searchEdit!!.text.toString()
                // Matching is a case-sensitive substring test on the display name, e.g. input "ab"
                // matches "Cab" but not "AB". An empty query matches every item and so restores
                // the full list. A query with no match keeps the current list and shows a toast.
                val filtered = items.filter{ it.name.contains(input) }
                if (!filtered.isNullOrEmpty())
                    adapter!!.setData(filtered)
                else
                    AppHelper.showToast(getString(R.string.not_result_for_keyword, input))
            }

            // Returning true only for the search action consumes it; other editor actions fall
            // through to default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        return layout
    }

    private fun setupAdapter()
    {
        // With an empty list no adapter is created, so a load that yields nothing leaves the list
        // blank.
        if (items.isNotEmpty())
        {
            adapter = LetterAdapter(items)
            adapter!!.showLetters()

            adapter!!.setOnItemClickListener(object : IndexedAdapter.OnItemClickListener
            {
                override fun onItemClick(e: ListEntity?, pos: Int)
                {
                    // Only BrandItem rows open the next page; any other entity passed to the
                    // listener is ignored.
                    if (e is BrandItem)
                    {
                        val extras = Bundle()
                        extras.putInt("type", e.type)
                        extras.putInt("index", e.index)
                        extras.putInt("way", way)
                        extras.putString("name", e.name)
                        extras.putInt("shortId", shortId)
                        extras.putBoolean("first", first)
                        if (extConfig != null)
                            extras.putBundle("extConfig", extConfig)

                        openPageKeepBack(SimPowerTestFragment::class.java, extras)
                    }
                }
            })

            recyclerView!!.adapter = adapter
            recyclerView!!.addItemDecoration(AppHelper.createHorizontalDivider(context))
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class LoadDataTask : AsyncTask<String, Void, Void?>()
    {
        override fun onPreExecute()
        {
            super.onPreExecute()
            progressDialog.show()
        }

        override fun doInBackground(vararg params: String): Void?
        {
            // Types 4 and 5 share lookups: with first set both use list 1, otherwise type 4 uses 3
            // and type 5 uses 2, and any other type is passed through unchanged. For example, type
            // 4 with first false calls brandNames(3). The same mapping applies to aliases when way
            // is nonzero.
            val arr = if (way == 0)
                when (type)
                {
                    4, 5 -> if (first)
                        BrandLists.brandNames(1)
                    else if (type == 4)
                        BrandLists.brandNames(3)
                    else
                        BrandLists.brandNames(2)
                    else -> BrandLists.brandNames(type)
                }
            else
                when (type)
                {
                    4, 5 -> if (first)
                        BrandLists.brandAliases(1)
                    else if (type == 4)
                        BrandLists.brandAliases(3)
                    else
                        BrandLists.brandAliases(2)
                    else -> BrandLists.brandAliases(type)
                }

            // i is the entry's position in the BrandLists array, and the next page receives it as
            // "index", so it is taken from the source order rather than from the displayed order.
            for ((i, item) in arr.withIndex())
            {
                var pingYin = item
                try
                {
                    // If the sort-key lookup throws, the raw name is kept as the key; an empty key
                    // becomes "#" so the entry still falls into an index group.
                    pingYin = SortKeyUtil.getSortKey(item)
                    if (TextUtils.isEmpty(pingYin))
                        pingYin = "#"
                }
                catch (e: Throwable)
                {
                    e.printStackTrace()
                }

                // A sort key containing this text is replaced by a fixed key, which overrides the
                // computed one before indexing.
                if (pingYin.lowercase(Locale.getDefault()).contains("zhanghong"))
                    pingYin = "changhong"
                items.add(BrandItem(item, pingYin, i, type))
            }
            return null
        }

        override fun onPostExecute(result: Void?)
        {
            super.onPostExecute(result)
            setupAdapter()

            // The dialog closes 500 ms after the adapter is set.
            postRunnableDelayed(Runnable { progressDialog.dismiss() }, 500)
        }
    }

    /**
     * py is the key that IndexedAdapter reads through getPinyin to group and index entries, and
     * name is the text the row displays.
     */
    class BrandItem(val name: String, private val py: String, val index: Int, val type: Int) : ListEntity
    {
        override fun getPinyin(): String
        {
            return py
        }
    }

    /**
     * Letter headers and brand rows use different holders: headers use the package-level
     * TextHolder with its textView, and rows use this fragment's inner TextHolder around
     * simple_list_item_1.
     */
    private inner class LetterAdapter(
            entities: List<ListEntity>) : IndexedAdapter<RecyclerView.ViewHolder>(entities)
    {
        override fun onCreateLetterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        {
            return com.oe.platform.android.styles.sim.TextHolder(layoutInflater.inflate(R.layout.item_letter, parent, false))
        }

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        {
            return TextHolder(layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false))
        }

        /**
         * The header label is the letter entity's key in upper case.
         */
        override fun onBindLetterViewHolder(holder: RecyclerView.ViewHolder, entity: IndexedAdapter.LetterEntity, position: Int)
        {
            (holder as com.oe.platform.android.styles.sim.TextHolder).textView.text = entity.pinyin.uppercase()
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, entity: ListEntity, position: Int)
        {
            (holder as TextHolder).itemText.text = (entity as BrandItem).name
        }
    }

    /**
     * The root of simple_list_item_1 is itself a TextView, so the item view is cast directly.
     */
    private inner class TextHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val itemText: TextView = itemView as TextView
    }
}
