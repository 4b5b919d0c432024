/*
 * Binds SystemMessageGroup items to rows with a title, a divider and an unread marker. A group
 * stays unread until the local KJDB holds at least as many SystemMessageStatus rows for its
 * groupId as the group's count. The divider is dropped under the row whose id matches the last
 * item given to the constructor.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.SystemMessageGroup;
import com.dalvatix.lincom.domain.SystemMessageStatus;

import java.util.ArrayList;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SysMsgGroupAdapter extends KJAdapter<SystemMessageGroup> {
    private KJDB kjdb=KJDB.getInstanceDb();
    /**
     * Id of the last group in the list passed to the constructor; it is read only once, at
     * construction.
     */
    private int lastItemID;
    public SysMsgGroupAdapter(AbsListView view, ArrayList<SystemMessageGroup> mDatas) {
        super(view, mDatas, R.layout.lincom_sys_msg_item);

        // Reading the last element needs a non-empty list; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        this.lastItemID= mDatas.get(mDatas.size()-1).getId();
    }

    @Override
    public void convert(AdapterHolder helper, SystemMessageGroup item, boolean isScrolling) {
        TextView unread = helper.getView(R.id.unread);
        View line = helper.getView(R.id.line);
        if(item.getId() == lastItemID){
            line.setVisibility(View.GONE);
        }else{
            line.setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.title, item.getTitle());

        String where = "groupId=" +item.getId();
        // Compares the stored status rows for this group against its count. With a count of 3, two
        // rows keep the marker visible, and three or more hide it.
        if(kjdb.findAllByWhere(SystemMessageStatus.class,where).size()>= item.getCount()){
            unread.setVisibility(View.GONE);
        }else{
            unread.setVisibility(View.VISIBLE);
        }


    }
}
