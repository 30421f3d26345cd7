/*
 * Shows a three-column grid of remote-control device types and sends the user to the next setup
 * page for the type they tap. The device short id comes in through the fragment arguments and is
 * stored in a field. Every tap handler reads that field at click time and passes it on. A tap on
 * the CUSTOM type asks an owner or admin for a name, sends an add-device transaction and opens
 * CustomRemoteFragment with the new device id. Any other type opens a dialog whose options lead to
 * BrandListFragment, SimIrLearnFragment or RemoteCopyFragment, each given the type and short id in
 * a Bundle.
 */
package com.oe.platform.android.styles.sim

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.oe.platform.android.ResourceIds.ViewIds
import com.oe.platform.android.base.TitleBarFragment
import com.oe.platform.android.main.R
import com.oe.platform.android.util.AppHelper
import com.oe.platform.android.widget.GridDividerDecoration
import com.oe.platform.android.widget.TintImageView
import com.peldebex.widget.dialog.InputDialogBuilder
import com.ws.up.frame.TransDispatcher
import com.ws.up.frame.devices.ir.RemoteKeyMaps
import com.ws.up.frame.network.NetTrans
import com.ws.up.frame.network.NetworkModels

class RemoteTypeFragment : TitleBarFragment() {


    /**
     * Immutable description of one grid cell: a drawable and string resource for display, and the
     * type code that is put into the navigation Bundles.
     */
    class TypeItem(val iconRes: Int, val nameRes: Int, val type: Int) {

    }

    /**
     * Caches the icon and label views of one grid cell; the non-null assertions make inflation
     * fail at once if the layout lacks either id.
     */
    private class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val icon = itemView.findViewById<ImageView>(ViewIds.ivIcon)!!
        val name = itemView.findViewById<TextView>(ViewIds.tvName)!!

    }

    /**
     * Inner class so that its click handlers can reach the fragment's shortId, network,
     * layoutInflater and openPageWithArgs.
     */
    private inner class TypeAdapter : RecyclerView.Adapter<TypeViewHolder>() {
        private val items = ArrayList<TypeItem>()

        /**
         * The list is fixed at construction, and adapter position equals list index. Display order
         * is not type order: position 3 holds type 5 and position 4 holds type 4.
         */
        init {
            items.add(
                TypeItem(
                    R.drawable.tv,
                    R.string.tv,
                    1
                )
            )
            items.add(
                TypeItem(
                    R.drawable.iptv,
                    R.string.iptv,
                    2
                )
            )
            items.add(
                TypeItem(
                    R.drawable.tv_box,
                    R.string.tv_box,
                    3
                )
            )
            // Reuses the plain tv drawable, so only the label tells this cell apart from the first
            // one.
            items.add(
                TypeItem(
                    R.drawable.tv,
                    R.string.tv_iptv,
                    5
                )
            )
            items.add(
                TypeItem(
                    R.drawable.tv,
                    R.string.tv_tvbox,
                    4
                )
            )

            items.add(
                TypeItem(
                    R.drawable.air_conditioning,
                    R.string.air_conditioning,
                    0
                )
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Every row uses the same layout, so the view type argument is ignored.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TypeViewHolder {
            val view = layoutInflater.inflate(R.layout.item_remote_type, viewGroup, false)
            return TypeViewHolder(view)
        }

        /**
         * The click listener is set again on every bind, so a recycled view always acts on the
         * item it currently shows.
         */
        override fun onBindViewHolder(viewHolder: TypeViewHolder, i: Int) {
            val item = items[i]

            viewHolder.icon.setImageResource(item.iconRes)
            viewHolder.name.setText(item.nameRes)

            // Compares item.type with the CUSTOM catalog constant rather than with a list
            // position, so reordering the list does not change this branch.
            viewHolder.itemView.setOnClickListener { it ->
                if (item.type == NetworkModels.DeviceCatalog.Type.CUSTOM) {//custom
                    val network = network
                    // Only a local owner or admin may create a custom device; everyone else gets
                    // the permission toast.
                    if (network != null && network.isLocalOwnerOrAdmin()) {
                        val context = it.context
                        val builder = InputDialogBuilder(context)
                        builder.setTitle(R.string.input_device_name)
                            .showInput()
                            .setButtonListener(DialogInterface.OnClickListener { dialog, which ->
                            if (which == 0) {
                                dialog.dismiss()
                                return@OnClickListener
                            }
                            val name = builder.getText(2)
                            // An empty name keeps the dialog open and shows a toast, so the user
                            // can correct it.
                            if (TextUtils.isEmpty(name)) {
                                AppHelper.showShortToastRes(R.string.input_cannot_be_empty)
                                return@OnClickListener
                            }
                            dialog.dismiss()

                            // The network is read again here because this code runs when the
                            // dialog button is pressed, not when the cell was tapped.
                            val network = this@RemoteTypeFragment.network
                            if (network != null) {
                                // If no device info matches shortId, the dialog has already closed
                                // and nothing is sent and nothing is shown.
                                val ce = network.getDeviceInfoByShortId(shortId)
                                if (ce != null) {
                                    // Builds the add request with the CUSTOM type, the entered
                                    // name, an empty map and the parent device info.
                                    val trans = NetTrans.AddDeviceTrans(
                                        NetworkModels.DeviceCatalog.Type.CUSTOM,
                                        name, HashMap(),
                                        ce, this@RemoteTypeFragment.network
                                    )
                                    trans.setCallback(object : TransDispatcher.TransListener<NetTrans> {
                                        override fun TransProcessed(
                                            what: NetTrans?,
                                            code: Int,
                                            msg: String?
                                        ) {
                                            processResult(what, code, msg)
                                        }

                                        fun processResult(
                                            what: NetTrans?,
                                            code: Int,
                                            msg: String?
                                        ) {
                                            // The new id is taken from the transaction itself.
                                            // Success needs both CODE_SUCCESS and a non-null
                                            // devId; if either is missing, the failure toast is
                                            // shown.
                                            val devId = trans.devConf?.devId
                                            if (code == TransDispatcher.CODE_SUCCESS && devId != null) {
                                                val bundle = Bundle()
                                                // The id is passed as a string under "uniId" for
                                                // CustomRemoteFragment to read.
                                                bundle.putString("uniId", devId.toString())
                                                openPageWithArgs(
                                                    CustomRemoteFragment::class.java,
                                                    bundle
                                                )
                                            } else {
                                                // The toast shows the failed message followed by the
                                                // numeric code, for example "<operate_failed>:7".
                                                AppHelper.showToast(
                                                    AppHelper.getString(R.string.operate_failed) + ":" + code
                                                )
                                            }
                                        }
                                    })
                                    // Sends the transaction; the result comes back later through
                                    // the callback above.
                                    sendCommand(trans)
                                }
                            }
                        })
                            .show()
                    } else {
                        AppHelper.showShortToastRes(R.string.admin_permission_req)
                    }
                } else {//select by brand or model

                    val context = this@RemoteTypeFragment.context
                    // Without an attached context no dialog can be built, so the tap does nothing.
                    if (context != null) {
                        val dialog = AlertDialog.Builder(context)
                            .setView(R.layout.dialog_brand_or_model)
                            .create()
                        // The views come from the dialog window inside OnShowListener because the
                        // layout given to setView is only inflated when the dialog is shown.
                        dialog.setOnShowListener(DialogInterface.OnShowListener {
                            val brandView = dialog.window.findViewById<TextView>(R.id.tvBrand)
                            val modelView = dialog.window.findViewById<TextView>(R.id.tvModel)
                            val copyView = dialog.window.findViewById<View>(R.id.tvCopy)
                            val brandLine = dialog.window.findViewById<View>(R.id.line)
                            val learnView = dialog.window.findViewById<View>(R.id.tvLearn)
                            val learnLine = dialog.window.findViewById<View>(R.id.line2)
                            // For types in the special range, the brand and learn options and
                            // their divider lines are hidden, and the model option becomes a
                            // create-new-remote entry.
                            if (RemoteKeyMaps.KeyCodeMapper.isSpecialRange(item.type)) {
                                brandView.visibility = View.GONE
                                brandLine.visibility = View.GONE
                                learnView.visibility = View.GONE
                                learnLine.visibility = View.GONE

                                modelView.text = AppHelper.getString(R.string.create_new_remote)
                                modelView.setOnClickListener {
                                    dialog.dismiss()
                                    // A second dialog without an input field offers by-brand and
                                    // by-model buttons, with both labels drawn in black.
                                    InputDialogBuilder(context)
                                        .setTitle(AppHelper.getString(R.string.first_step))
                                        .setInputVisible(false)
                                        .setMsg(AppHelper.getString(R.string.choose_way_to_create_tv_remote))
                                        .setButtonText(
                                            AppHelper.getString(R.string.by_brand),
                                            0
                                        )
                                        .setButtonText(
                                            AppHelper.getString(R.string.by_model),
                                            1
                                        )
                                        .setTextColor(Color.BLACK, 0)
                                        .setTextColor(Color.BLACK, 1)
                                        .setButtonListener(
                                            DialogInterface.OnClickListener { dialog, which ->
                                                dialog.dismiss()

                                                val bundle = Bundle()
                                                bundle.putInt("type", item.type)
                                                // Button 0 maps to way 0 (brand) and any other
                                                // button to way 1 (model). The "first" flag is set
                                                // only on this path.
                                                bundle.putInt("way", if (which == 0) 0 else 1)
                                                bundle.putInt("shortId", shortId)
                                                bundle.putBoolean("first", true)
                                                openPageWithArgs(
                                                    BrandListFragment::class.java, bundle
                                                )
                                            })
                                        .show()


                                }
                            } else {
                                // One shared listener for brand and model: it compares the clicked
                                // view with brandView to pick way 0, and anything else gets way 1.
                                val listener = View.OnClickListener {
                                    dialog.dismiss()

                                    val bundle = Bundle()
                                    bundle.putInt("type", item.type)
                                    bundle.putInt("way", if (it == brandView) 0 else 1)
                                    bundle.putInt("shortId", shortId)
                                    openPageWithArgs(
                                        BrandListFragment::class.java,
                                        bundle
                                    )
                                }
                                brandView.setOnClickListener(listener)
                                modelView.setOnClickListener(listener)

                                // Learning is given only the type and short id; there is no way
                                // key, because no brand or model choice applies.
                                learnView.setOnClickListener {
                                    val bundle = Bundle()
                                    bundle.putInt("type", item.type)
                                    bundle.putInt("shortId", shortId)
                                    openPageWithArgs(
                                        SimIrLearnFragment::class.java, bundle
                                    )
                                    dialog.dismiss()
                                }
                            }

                            // The copy option is wired for both kinds of type, since it sits
                            // outside the special-range branch.
                            copyView.setOnClickListener {
                                val bundle = Bundle()
                                bundle.putInt("type", item.type)
                                bundle.putInt("shortId", shortId)
                                openPageWithArgs(
                                    RemoteCopyFragment::class.java, bundle
                                )
                                dialog.dismiss()
                            }

                        })
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Set in onContentCreated; it stays 0 if the argument is missing.
     */
    private var shortId = 0

    override fun createTitleBar(): ViewGroup? {
        // Uses requireView, so it must only be called after the content view exists.
        val view = requireView().findViewById<RelativeLayout>(ViewIds.rlTitle)
        view.setTag(true)
        return view
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        val view: View? =
            inflater.inflate(R.layout.ftag_sim_remote_type, container, false)
        // The layout root must be a LinearLayout, or this cast throws.
        return view as LinearLayout

    }

    override fun onContentCreated(view: View?, savedInstanceState: Bundle?) {
        super.onContentCreated(view, savedInstanceState)

        requireView().findViewById<TintImageView>(ViewIds.ivBack)
            .setOnClickListener { popBack() }

        // Three columns lay the six items out in two rows of three.
        requireView().findViewById<RecyclerView>(ViewIds.recycler).apply {
            setAdapter(TypeAdapter())
            setLayoutManager(GridLayoutManager(this@RemoteTypeFragment.context, 3))
            addItemDecoration(GridDividerDecoration(this@RemoteTypeFragment.context))
        }

        // Read after the adapter is attached. This is still in time, because handlers read shortId
        // only on click. The non-null assertion throws if the fragment was created without
        // arguments.
        shortId = arguments!!.getInt("shortId", 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning false turns off the base class's network check for this page.
     */
    override fun isNetworkCheckEnabled(): Boolean {
        return false
    }
}
