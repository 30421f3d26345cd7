/*
 * Replays a scene stored in the network. buildState turns the scene's root record into a SceneStep
 * with one child per channel record. run fetches a step from an ExpiringCache, built with a 30000
 * value and a function that rebuilds the tree through execute, and runs it. Running a step sends
 * its own command, then posts its children to TaskScheduler at staggered delays and reports
 * success to the callback 500 ms later.
 */
package com.ws.up.frame.scene;

import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SceneController {
    private static final String TAG = "b";
    private Util.ExpiringCache<SceneStep> cache;
    public GlobalNetwork network;
    public NetworkModels.BatchRecord scene;

    public SceneController(GlobalNetwork network, NetworkModels.BatchRecord scene) {
        // The cache is created before the null checks, so a failed check throws before the rebuild
        // function can be used with a null network or scene.
        cache = new Util.ExpiringCache<>(null, 30000, step -> execute(step));
        if (scene == null || network == null) {
            throw new IllegalArgumentException("Cannot create SceneController from null Scene/GlobalNetwork!");
        }
        this.network = network;
        this.scene = scene;
    }

    private SceneStep buildState() {
        return buildState(0);
    }

    /**
     * The root step holds the record for (sceneId, groupId), and each channel record for that pair
     * becomes a child; buildState() uses group 0.
     */
    private SceneStep buildState(long groupId) {
        final SceneStep step = new SceneStep(network, network.getSceneRecord(scene.sceneId, groupId));
        for (NetworkModels.ChannelRecord command : network.getSceneRecords(scene.sceneId, groupId)) {
            step.children.add(new SceneStep(network, command));
        }
        return step;
    }

    /**
     * Ignores the cached step and builds a fresh tree, so each rebuild reflects the network's
     * current records.
     */
    private SceneStep execute(SceneStep cachedState) {
        return buildState();
    }

    public void run(ProcCodes.ResultCallback callback) {
        // A null from the cache ends the call without calling back.
        SceneStep step = cache.get();
        if (step == null)
            return;
        step.run(callback);
    }

    @Override
    public String toString() {
        return "SceneController: { " +
                "scene: " + scene +
                " }";
    }

    private static class SceneStep {
        public List<SceneStep> children = new ArrayList<>();
        public GlobalNetwork network;
        public NetworkModels.ChannelRecord command;

        SceneStep(GlobalNetwork network, NetworkModels.ChannelRecord command) {
            this.network = network;
            this.command = command;
        }


        private static void runChild(SceneStep step) {
            step.run(null);
        }

        private static void succeed(ProcCodes.ResultCallback callback) {
            callback.Ret(ProcCodes.SUCC, "success!");
        }

        private static void succeedIfNotNull(ProcCodes.ResultCallback callback) {
            if (callback != null)
                callback.Ret(ProcCodes.SUCC, "success!");
        }

        /**
         * The command is sent only when a sender exists, it is scene-capable and the record yields
         * a context; the children are scheduled whether or not that send happened.
         */
        public void run(ProcCodes.ResultCallback callback) {
            if (command != null) {
                ActionSender ds = network.getDevice(command.targetId);
                if (ds != null) {
                    if (NetworkModels.DeviceCatalog.isSceneCapable(ds)) {
                        ActContext.BaseContext action = command.act.toContext();
                        if (action != null)
                            ds.send(action,null);
                    }
                }
            }
            final Random random = new Random();
            // (nextInt() & 63) + 64 keeps the low six bits, giving 64 to 127 ms. Example: a base
            // of 100 with steps 80 and 70 puts two children without their own delay at 180 and 250
            // ms.
            long delay = ((random.nextInt() & 63) + 64);
            if (children.size() == 0) {
                TaskScheduler.getInstance().postDelayed(() -> succeedIfNotNull(callback), 500);
            }
            // Children without their own delay are staggered by a random 64-127 ms step each.
            for (int x = 0; x < children.size(); x++) {
                final SceneStep step = children.get(x);
                long childDelay;
                // A child's own positive delay is used as it stands and does not advance the
                // running delay for later children.
                if (step.command.delay > 0)
                    childDelay = step.command.delay;
                else {
                    childDelay = delay + ((random.nextInt() & 63) + 64);
                    delay = childDelay;
                }
                // Success is posted once, at 500 ms, alongside the last child, without waiting for
                // any child's delay.
                if(x >= children.size() - 1 && callback != null)
                    TaskScheduler.getInstance().postDelayed(() -> succeed(callback), 500);
                // Children run with a null callback, so only the top-level run reports success.
                TaskScheduler.getInstance().postDelayed(() -> runChild(step), childDelay);
            }
        }
    }
}
