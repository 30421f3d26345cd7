package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.actions.ActContext;

/**
 * Scene tab of the control page for one light or group, found by the "shortId" argument. Each row
 * sends one built-in dynamic scene (flash, breath) to the target.
 */
public class SimSceneFragment extends BaseFragment {

    /**
     * Raw scene commands, in the same order as sceneNames: the blue style's table.
     */
    private static final byte[][] sceneCommands = com.oe.platform.android.styles.blue.BlueScene.sceneCommands;

    private static final int[] sceneNames = {
            R.string.scene_rainbow_flash,
            R.string.scene_rainbow_flash_slow,
            R.string.scene_rainbow_breath,
            R.string.scene_rainbow_breath_slow,
            R.string.scene_red_breath,
            R.string.scene_blue_breath,
            R.string.scene_green_breath,
            R.string.scene_yellow_breath,
            R.string.scene_cyan_breath,
            R.string.scene_purple_breath,
            R.string.scene_red_blue_flash,
            R.string.scene_red_green_flash,
            R.string.scene_blue_green_flash
    };

    private int shortId = -1;
    private View selectedRow;

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.frag_sim_scene, container, false);
        Bundle args = getArguments();
        if (args != null) {
            shortId = args.getInt("shortId", -1);
        }
        LinearLayout list = layout.findViewById(R.id.ll_scenes);
        for (int i = 0; i < sceneCommands.length; i++) {
            final int idx = i;
            View row = inflater.inflate(R.layout.item_sim_scene_preset, list, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(sceneNames[i]);
            row.setOnClickListener(v -> selectScene(idx, v));
            list.addView(row);
        }
        return layout;
    }

    /**
     * Marks the row as the only selected one and sends its scene.
     */
    private void selectScene(int idx, View row) {
        if (selectedRow != null) {
            selectedRow.setSelected(false);
        }
        row.setSelected(true);
        selectedRow = row;
        NetworkUiHelper.sendContext(shortId, new ActContext.FastDataContext((byte) 1, sceneCommands[idx]));
        AppHelper.pulseView(row);
    }
}
