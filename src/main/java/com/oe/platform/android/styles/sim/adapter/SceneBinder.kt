/*
 * Binds scene Targets into rows with an icon, a name, a count of the scene's records and an
 * execute button. Each bind tags the row view with its item id. Every async callback compares that
 * tag before touching the row, so a holder recycled for another target is left alone. The record
 * count is worked out inside a posted IdRunnable and written back through the main-looper handler.
 * Tapping execute runs the scene controller and restores the button in its result callback. A long
 * press stores the subject and opens SceneDetailFragment.
 */
package com.oe.platform.android.styles.sim.adapter

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.oe.platform.android.App
import com.oe.platform.android.constant.AppConfig
import com.oe.platform.android.entity.Target
import com.oe.platform.android.main.R
import com.oe.platform.android.recent.RecentStore
import com.oe.platform.android.styles.sim.SceneDetailFragment
import com.oe.platform.android.task.IdRunnable
import com.oe.platform.android.util.AppHelper
import com.ws.up.frame.CoreData
import com.ws.up.frame.ProcCodes
import com.ws.up.frame.network.NetworkModels

/**
 * clickExecutes makes each execute tap also call RecentStore.loadWeightAsync. showBackground only
 * ever sets the rounded background and never clears it.
 */
class SceneBinder(private var clickExecutes: Boolean, private var showBackground: Boolean) : BaseItemAdapter<SceneBinder.SceneHolder>() {

	private val handler = Handler(Looper.getMainLooper())

	override fun getItemId(item: Target): Long {
		return item.longHashCode(item.hashCode().toLong())
	}

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SceneHolder {
		val view = inflater.inflate(R.layout.item_common_scene, parent, false)
		return SceneHolder(view)
	}

	override fun onBindViewHolder(holder: SceneHolder, target: Target) {
		val itemId = getItemId(target)
		holder.itemView.tag = itemId

		if (showBackground)
			holder.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha)

		// The cast throws unless the target's subject is a NetworkModels.BatchRecord.
		AppConfig.imageCache.setSceneIcon(target.subject as NetworkModels.BatchRecord, holder.iconView)
		holder.nameView.text = target.name()
		val network = CoreData.getInstance().network
		if (network != null) {
			// The runnable id mixes this binder's hash with the item id: a hash of 7 and an item
			// id of 5 give 7*31+5 = 222, widened to Long.
			AppHelper.postToMainThread(object : IdRunnable(this.hashCode() * 31 + getItemId(target)) {
				override fun run() {
					val count = network.getSceneRecords(target.uniId()).size
					handler.post(object : Runnable {
						override fun run() {//back on the UI thread
							// skip if the holder has been rebound to another item meanwhile
							if (holder.itemView.tag == itemId) holder.countView.text = AppHelper.getFormattedString(R.string.action_count, count)
						}
					})
				}
			})
		} else {
			// With no network the count shows 0 at once, and no work is posted.
			holder.countView.text = AppHelper.getFormattedString(R.string.action_count, 0)
		}
		TargetAdapterHelper.setClickListeners(holder, holder.iconView, target)

		holder.executeView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				AppHelper.pulseView(v)
				// The pulse still plays without a network, but the button stays enabled and
				// unchanged.
				if (network == null) return
				// The button is disabled until the result callback so repeated taps can't start
				// overlapping runs.
				holder.executeView.isEnabled = false
				holder.executeView.setText(R.string.executing)
				AppHelper.runOnMainThread(object : Runnable {
					override fun run() {
						val scene = network.getSceneController(target.uniId())
						scene?.run(object : ProcCodes.ResultCallback {
							override fun Ret(code: Int, msg: String?) {
								handler.post(object : Runnable {
									override fun run() {
										// The toast shows even when the row has moved on. Only the
										// button reset is guarded by the tag.
										AppHelper.showShortToastRes(R.string.execution_finish)
										if (holder.itemView.tag == itemId) {
											holder.executeView.isEnabled = true
											holder.executeView.setText(R.string.execute)
										}
									}
								})
							}
						})
					}
				})
				// This runs right after the scene run is posted, not after it finishes.
				if (clickExecutes) RecentStore.loadWeightAsync(target, null)
			}
		})
		holder.executeView.setOnLongClickListener(object : View.OnLongClickListener {
			override fun onLongClick(v: View): Boolean {
				// The subject is stored under key 101 before the page opens.
				AppConfig.putObject(101, target.subject)
				val act = App.mainActivity
				if (act != null) {
					val fragment = act.getCurrentFragment()
					fragment?.openPage(SceneDetailFragment::class.java)
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true
			}
		})
	}

	/**
	 * Each view is found once when the holder is created. A missing or mistyped id throws at that
	 * point.
	 */
	class SceneHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val iconView = itemView.findViewById(R.id.ivIcon) as ImageView
		val nameView: TextView = itemView.findViewById(R.id.tvName) as TextView
		val countView: TextView = itemView.findViewById(R.id.tvCount) as TextView
		val executeView: TextView = itemView.findViewById(R.id.tvExecute) as TextView
	}
}
