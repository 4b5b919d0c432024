/*
 * Renders each Room as a conversation row with avatar, name, unread badge, time and a preview of
 * the last message. ConversationHelper gives the conversation's type, name and other member id.
 * CacheService.lookupUser gives that member's UserInfo for the avatar. MessageHelper.outlineOfMsg
 * builds the preview and DateUtil formats the time.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.control.ConversationHelper;
import com.dalvatix.lincom.chat.control.MessageHelper;
import com.dalvatix.lincom.chat.model.ConversationType;
import com.dalvatix.lincom.chat.model.Room;
import com.dalvatix.lincom.chat.service.CacheService;
import com.dalvatix.lincom.domain.UserInfo;
import com.dalvatix.lincom.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class ConversationListAdapter extends KJAdapter<Room> {


    public ConversationListAdapter(AbsListView view, List<Room> mDatas) {
        super(view, mDatas, R.layout.lincom_msg_item);
    }

    @Override
    public void convert(AdapterHolder helper, Room item, boolean isScrolling) {
        RoundImageView image = helper.getView(R.id.head_photo);
        // A single chat shows the other member's photo, or the default head when that user is not
        // cached or has no photo. Group
        // conversations always get the same fixed drawable through ImageLoader's drawable scheme.
        if(ConversationHelper.typeOfConversation(item.getConversation()) == ConversationType.Single) {
            UserInfo user = CacheService.lookupUser(ConversationHelper.otherIdOfConversation(item.getConversation()));
            if (user != null) {
                if (user.getPhoto() != null && !"".equalsIgnoreCase(user.getPhoto().trim())) {
                    ImageLoader.getInstance().displayImage(
                            user.getPhoto(), image);
                } else {
                    image.setImageResource(R.drawable.doctor_head);
                }
            } else {
                image.setImageResource(R.drawable.doctor_head);
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.group_head, image);
        }

        helper.setText(R.id.real_name, ConversationHelper.nameOfConversation(item.getConversation()));
        TextView unread =  helper.getView(R.id.unread);
        // The badge is hidden at zero and shown otherwise; with 3 unread it is visible and reads
        // "3".
        if(item.getUnreadCount() > 0) {
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        // The count text is set on every bind, hidden or not, so a recycled badge never shows an
        // old number.
        helper.setText(R.id.unread, String.valueOf(item.getUnreadCount()));
        // Time and preview are cleared when the conversation has no last message.
        if(item.getLastMessage() != null) {
            helper.setText(R.id.time, DateUtil.getConverstionTimeStr(item.getLastMessage().getTimestamp()));
            // outlineOfMsg's result is turned into a String with toString before setting it.
            helper.setText(R.id.msg, MessageHelper.outlineOfMsg(item.getLastMessage()).toString());
        } else {
            helper.setText(R.id.time, "");
            helper.setText(R.id.msg, "");
        }
    }
}
