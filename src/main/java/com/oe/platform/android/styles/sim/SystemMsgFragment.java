/*
 * Lists system messages in a vertical RecyclerView. Each row shows a title, a date and time, a
 * cover image and the content text. Tapping a row opens CategoryPage with that message's title and
 * url. Messages live in this fragment's msgs field, and one built-in guide message is added only
 * when the list is empty at view creation. The back arrow pops the page.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.SystemMsg;
import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.oe.platform.android.widget.replace.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

//系统消息页
public class SystemMsgFragment extends TitleBarFragment {
    private RelativeLayout titleBar10;
    private RecyclerView msgList;
    private ArrayList<SystemMsg> msgs = new ArrayList<>();
    /**
     * Wired to the back arrow; it only pops the page.
     */
    private void openLocationSettings(View view){
        popBack();
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleBar10.setTag(true);
        return titleBar10;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llParent = (LinearLayout) inflater.inflate(R.layout.frag_sim_system_msg, container, false);
        titleBar10 = llParent.findViewById(R.id.rl_title);
        TintImageView ivReturn = llParent.findViewById(R.id.iv_back);
        msgList = llParent.findViewById(R.id.rv_user);
        ivReturn.setOnClickListener(v -> openLocationSettings(v));
        // The guard stops a second copy of the guide message when the view is rebuilt on the same
        // fragment instance.
        if (msgs.isEmpty()){
            // Its timestamp is 1,000,000 ms before now, about 16 minutes 40 seconds ago.
            msgs.add(new SystemMsg(2, "新手指南, 带你玩转晨星智能家居系统", "晨星智能家居系统涵盖了智能照明、智能家电、门磁传感等各个方面，一个手机让你掌控家里的一切",
                    "http://bbs.acmehome.example/forum.php?forumlist=1", "https://www.acmecore.example/wp-content/uploads/2017/06/%E5%AE%98%E7%BD%91%E8%BD%AE%E6%92%ADbeacon.jpg", System.currentTimeMillis() - 1000000L));
        }
        // The adapter reads msgs directly, so its item count follows the list size.
        msgList.setAdapter(new MsgAdapter());
        msgList.setLayoutManager(new LinearLayoutManager(getContext()));
        return llParent;
    }
    private class MsgAdapter extends android.support.v7.widget.RecyclerView.Adapter{

        public MsgViewHolder createHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_msg_pic_text, parent, false);
            MsgViewHolder msgViewHolder = new MsgViewHolder(item);
            return msgViewHolder;
        }

        public void bindHolder(MsgViewHolder holder, int position) {
            // Position is within msgs because getItemCount returns msgs.size().
            SystemMsg msg = msgs.get(position);
            holder.titleView.setText(msg.title);
            // Shows the timestamp as a calendar date and time.
            holder.timeView.setText(DateFormat.getDateTimeInstance().format(new Date(msg.timeStamp)));
            // The cover comes from msg.picUrl through loadImageUrl.
            loadImageUrl(holder.coverView, msg.picUrl);
            holder.contentView.setText(msg.content);
            // The lambda captures the message bound now, so a recycled row opens the message it
            // currently shows.
            holder.itemView.setOnClickListener(view -> onMsgClick(msg, view));
        }

        /**
         * Passes the title and url under "title" and "url", keeping this list in the back stack.
         */
        private void onMsgClick(SystemMsg msg, View view){
            Bundle bundle=new Bundle();
            bundle.putString("title",msg.title);
            bundle.putString("url",msg.url);
            openPageKeepBack(CategoryPage.class,bundle);
        }

        @Override
        public int getItemCount() {
            return msgs.size();
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int i) {
            bindHolder((MsgViewHolder) holder, i);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    private class MsgViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private ImageView coverView;

        /**
         * Views are looked up once per holder, so binding only sets their values.
         */
        public MsgViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            coverView = itemView.findViewById(R.id.iv_cover);
        }
    }
}
