/*
 * Supplies an ExpandableListView with a fixed list of common questions, where each group is one
 * question and has exactly one child holding its answer. The questions and answers come from two
 * hard-coded arrays that are paired by index. getGroupView adds a "Q：" prefix to each question and
 * swaps the arrow image to match the expanded state. getChildView builds a plain text row with an
 * "A：" prefix for the answer.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatix.lincom.R;

/**
 * 常见问题适配器
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter{

    /**
     * Question texts, one per group, stored without the "Q：" prefix and "？" suffix that
     * getGroupView adds; entry i is answered by childData[i].
     */
    private String[] groupData = new String[]{"麟康医家是谁","在哪里下载麟康医家","完善资料时找不到我所在的医院","如何添加我的患者","提供的服务类型和价格能修改吗",
                                             "是否会泄露个人隐私","我的认证为什么失败了","为什么患者没有收到我的信息","如何创建患者的线上会诊间"};
    /**
     * Answers in the same order as groupData; every question needs an entry here, because getChild
     * indexes this array by group position and would throw ArrayIndexOutOfBoundsException
     * otherwise.
     */
    private String[] childData = new String[]{"麟康医家是专业的私人医生定制平台，医生可以通过该平台来管理自己的患者","IOS和Android用户均可通过应用软件商城搜索“麟康医家”下载，或者添加“exampleaccount”微信公众号下载",
                                              "您可以拨打我们的客户电话：0000-00000000和通过微信与我们客服人员联系，帮您解决","实名注册麟康医家APP医生端，点击首页左上角二维码标识，让患者打开微信用扫一扫功能，扫描医生的二维码名片，进入麟康医家微信公众号并关注，您的患者便会显示在患者通讯录中，即表示添加成功",
                                              "经注册进来的医生提供的服务类型和价格为平台默认值，医生后续可以通过麟康医家APP在“我的”里对提供的服务类型进行自主定价","医生个人信息在我们平台上是绝对的保密的","医生注册时请上传工牌照片或者资格证姓名页的照片，能准确证明医生身份的资料，私人助理会帮您审核，或者可以拨打客服电话：0000-00000000","患者可能在微信端关闭了消息的接受，或者是微信服务器的延迟"
                                              ,"您可以通过麟康医家APP医生版，在消息页面点击与患者聊天界面的右上角人形状按钮，通过“＋”号键邀请其他医生加入会诊"};

    /**
     * Used both to inflate and build the row views and to resolve the answer text color.
     */
    private Context context;

    public ExpandableListViewAdapter(Context context){
        this.context = context;
    }

    //返回父列表个数
    @Override
    public int getGroupCount() {
        // The group count follows groupData alone, so adding a question adds a group.
        return groupData.length;
    }

    //返回子列表个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one answer row, so childPosition is always 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored; the answer is chosen by group position alone.
        return childData[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions in fixed arrays, so they never change for the same item.
        return true;
    }

    //    获取显示指定组的视图对象
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and does not reuse convertView; with a null root, the
        // layout_* attributes on the layout's root are not applied from a parent.
        RelativeLayout ll =(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lincom_help_group, null);
        //显示箭头的图片
        ImageView img = (ImageView)ll.findViewById(R.id.img);
        //显示文字的TextView
        TextView textView = (TextView)ll.findViewById(R.id.txt);
        // For example, group 0 shows "Q：麟康医家是谁？".
        textView.setText("Q：" + getGroup(groupPosition).toString() + "？");
        // The arrow is set as the background, not the image source: expanded rows get arrow_down
        // and collapsed rows get arrow_up.
        if(isExpanded){//true is expanded, false is collapsed
            img.setBackgroundResource(R.drawable.arrow_down);
        }else{
            img.setBackgroundResource(R.drawable.arrow_up);
        }
        return ll;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets answer rows receive child click events.
        return true;
    }

    //    获取显示指定组中的指定子元素数据的视图
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Builds a new row on every call instead of reusing convertView.
        LinearLayout ll = new LinearLayout(context);
        TextView textView = new TextView(context);
        // Padding is in pixels (left 25, top 0, right 10, bottom 10), which indents the answer
        // under the question; the size of 18 is in sp.
        textView.setPadding(25, 0, 10, 10);
        textView.setTextSize(18);
        // For example, group 0 shows its answer as "A：" followed by the text and "。".
        textView.setText("A：" + getChild(groupPosition, childPosition).toString() + "。");
        textView.setTextColor(context.getResources().getColor(R.color.font_color_2));
        ll.addView(textView);
        return ll;
    }

}
