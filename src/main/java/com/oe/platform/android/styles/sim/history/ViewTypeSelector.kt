/*
 * Maps each Target row to the binder class that draws it, for use as the MultiType class linker
 * that RoomPageView registers with its four Target binders. The choice depends only on the
 * target's own flags and raw type, never on its position.
 */
package com.oe.platform.android.styles.sim.history

import com.oe.platform.android.entity.Target
import com.oe.platform.android.styles.sim.adapter.CommonTagAdapter
import com.oe.platform.android.styles.sim.adapter.DeviceItemBinder
import com.oe.platform.android.styles.sim.adapter.GroupItemBinder
import com.oe.platform.android.styles.sim.adapter.SceneBinder
import com.oe.platform.android.styles.sim.adapter.SocketAdapter
import com.ws.up.frame.network.NetworkModels
import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.ItemViewBinder

internal object ViewTypeSelector : ClassLinker<Target> {
    /**
     * The checks run in a fixed priority: scene, then group, then tag, then switch type, and
     * anything else falls back to DeviceItemBinder. A target flagged as both scene and group
     * therefore gets SceneBinder.
     */
    private fun selectViewType(position: Int, target: Target): Class<out ItemViewBinder<Target, *>> {
        if (target.isScene)
            return SceneBinder::class.java
        if (target.isGroup)
            return GroupItemBinder::class.java
        if (target.isTag) {
            return CommonTagAdapter::class.java
        }
        return if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(target.rawType()))
            SocketAdapter::class.java
        else DeviceItemBinder::class.java
    }

    override fun index(position: Int, target: Target): Class<out ItemViewBinder<Target, *>> {
        return selectViewType(position, target)
    }

}
