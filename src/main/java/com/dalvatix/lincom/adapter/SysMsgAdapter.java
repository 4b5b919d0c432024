/*
 * Binds SystemMessage items to rows that show the title and an unread marker. The read state comes
 * from SystemMessageStatus rows in the local KJDB database.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.SystemMessage;
import com.dalvatix.lincom.domain.SystemMessageStatus;

import java.util.List;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SysMsgAdapter extends KJAdapter<SystemMessage> {
    /**
     * Shared KJDB instance, queried once for every row bind.
     */
    private KJDB kjdb=KJDB.getInstanceDb();
    public SysMsgAdapter(AbsListView view, List<SystemMessage> mDatas) {
	super(view, mDatas, R.layout.lincom_sys_msg_item);
    }

    @Override
    public void convert(AdapterHolder helper, SystemMessage item, boolean isScrolling) {
        TextView unread = helper.getView(R.id.unread);
	helper.setText(R.id.title, item.getTitle());

        // A message counts as read once any SystemMessageStatus row carries its msgId. For a
        // message with id 12 the filter is "msgId = 12", and one or more matching rows hide the
        // unread marker.
        if(kjdb.findAllByWhere(SystemMessageStatus.class,"msgId = "+item.getId()).size()>0){
            unread.setVisibility(View.GONE);
        }else{
            unread.setVisibility(View.VISIBLE);
        }


    }
}
